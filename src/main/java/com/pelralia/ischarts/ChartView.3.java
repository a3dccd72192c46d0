package com.pelralia.ischarts;

import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Every Paint below is static, so all ChartView instances share them, and a call to init_colors on
 * any one view restyles the paints that every other view draws with.
 */
public class ChartView extends View {
    //********************************************** PAINT ****************************************
    public static int s_font_width = 110;
    public static int s_font_height = 35;

    public static Paint m_axis_paint = new Paint();
    public static Paint m_up_candle_fill_paint = new Paint();
    public static Paint m_up_candle_hollow_paint = new Paint();
    public static Paint m_oxymoron_up_candle_hollow_paint = new Paint();
    public static Paint m_down_candle_paint = new Paint();
    public static Paint m_oxymoron_down_candle_fill_paint = new Paint();
    public static Paint m_grid_paint = new Paint();
    public static Paint m_grid_paint2 = new Paint();
    public static Paint m_label_paint = new Paint();
    public static Paint m_em_label_paint = new Paint();
    public static Paint m_indicator_warning_paint = new Paint();
    public static Paint m_chart_warning_paint = new Paint();
    public static Paint m_up_volume_paint = new Paint();
    public static Paint m_down_volume_paint = new Paint();

    public static Paint []m_overlay_paints = { new  Paint(), new Paint(), new Paint()};
    public static Paint []m_overlay_label_paints = {new  Paint(), new Paint(), new Paint(),new  Paint(), new Paint()};


    public static Paint m_bollinger_paint = new Paint();
    public static Paint m_SenkouA_paint = new Paint();
    public static Paint m_SenkouB_paint = new Paint();
    public static Paint m_green_cloud_paint = new Paint();
    public static Paint m_red_cloud_paint = new Paint();
    public static Paint m_SAR_paint = new Paint();
    public static Paint m_bollinger_text_paint = new Paint();
    public static Paint m_popup_border_paint = new Paint();
    public static Paint m_popup_background_paint = new Paint();
    public static Paint m_highlight_paint = new Paint();
    public static Paint m_selected_highlight_paint = new Paint();
    public static Paint m_popup_text_paint = new Paint();
    public static Paint m_popup_streaming_text_paint = new Paint();
    public static Paint m_text_select_paint = new Paint();
    public static Paint m_fibo_paint = new Paint();
    public static Paint m_fibo_selected_paint = new Paint();
    public static Paint m_tdst_support_paint = new Paint();
    public static Paint m_tdst_resistance_paint = new Paint();

    public static Paint m_tdst_selected_paint = new Paint();
    public static Paint m_line_dark_paint = new Paint();
    public static Paint m_line_light_paint = new Paint();
    public static Paint m_line_purple_paint = new Paint();
    public static Paint m_line_green_paint = new Paint();
    public static Paint m_line_blue_paint = new Paint();
    public static Paint m_line_red_paint = new Paint();
    public static Paint m_line_yellow_paint = new Paint();
    public static Paint m_line_orange_paint = new Paint();
    public static Paint m_line_pink_paint = new Paint();
    public static Paint m_line_selected_paint = new Paint();
    public static Paint m_demark_buy_complete_paint = new Paint();
    public static Paint m_demark_sell_complete_paint = new Paint();
    public static Paint m_demark_buy_paint = new Paint();
    public static Paint m_demark_sell_paint = new Paint();
    public static Paint m_cursor_paint = new Paint();
    public static Paint m_cursor_text_paint = new Paint();
    public static Paint m_cursor_text_background_paint = new Paint();
    public static Paint m_breakout_oxymoron_paint = new Paint();

    public static Paint m_annotate_text_paint = new Paint();
    public static Paint m_fibo_text_paint = new Paint();
    public static Paint m_volume_MA_paint = new Paint();
    public static Paint m_line_paint = new Paint();
    public static Paint m_dashed_paint = new Paint();
    public static Paint m_pivot_paint = new Paint();
    public static Paint m_rubberband_paint = new Paint();
    //---------------------------------------- PAINT -----------------------------------------------

    //********************************************** COLORS ***************************************
    public int background_color;
    public int axis_color;
    public int up_candle_color;
    public int green_up_candle_color;
    public int down_candle_color;
    public int up_volume_color;
    public int down_volume_color;
    public int text_label_color;
    public int faint_text_label_color;
    public int dark_text_label_color;
    public int warning_text_label_color;
    public int grid_color;
    public int grid_color2;
    public int cursor_color;
    public int cursor_text_color;
    public int cursor_text_background_color;
    public int []indicator_colors;
    public int [] overlay_colors;
    public int vertical_ruler_color;
    public int popup_border_color;
    public int popup_background_color;
    public int popup_text_color;

    public int highlight_color;
    public int selected_highlight_color;
    public int Tenkan_color;
    public int Kijun_color;
    public int Chikou_color;
    public int SenkouA_color;
    public int SenkouB_color;
    public int ichimoku_green_cloud_color;
    public int ichimoku_red_cloud_color;
    public int text_select_color;
    public int breakout_oxymoron_color;
    public int fibo_color;
    public int tdst_support_color;
    public int tdst_resistance_color;

    public int line_dark_color;
    public int line_light_color;
    public int line_purple_color;
    public int line_blue_color;
    public int line_orange_color;
    public int line_yellow_color;
    public int line_red_color;
    public int line_green_color;
    public int line_pink_color;
    public int line_selected_color;
    public int bollinger_color;

    // Picks the colour set for the current theme, then configures the shared paints.
    public void init_colors() {
        Singleton singleton = Singleton.getInstance();
        // Only themes 0, 1 and 2 are handled. Any other value skips every branch, so the colour
        // fields keep what they held before: the prior theme's values, or 0 (fully transparent) on
        // a first call.
        if( singleton.m_color_theme == 0) {
            background_color = getResources().getColor(R.color.dark_scientific_background_color);
            axis_color = getResources().getColor(R.color.dark_scientific_axis_color);
            up_candle_color = getResources().getColor(R.color.dark_scientific_up_candle_color);
            down_candle_color = getResources().getColor(R.color.dark_scientific_down_candle_color);
            up_volume_color = getResources().getColor(R.color.dark_scientific_up_volume_color);
            down_volume_color = getResources().getColor(R.color.dark_scientific_down_volume_color);
            text_label_color = getResources().getColor(R.color.dark_scientific_text_label_color);
            faint_text_label_color = getResources().getColor(R.color.dark_scientific_faint_text_label_color);
            dark_text_label_color = getResources().getColor(R.color.dark_scientific_dark_text_label_color);

            grid_color = getResources().getColor(R.color.dark_scientific_grid_color);

            // The arrays are rebuilt on each call with three entries. The overlay loop further
            // down indexes overlay_colors by overlay slot, so this count must cover every slot
            // used there.
            indicator_colors = new int[]{
                    getResources().getColor(R.color.dark_scientific_indicator_color1),
                    getResources().getColor(R.color.dark_scientific_indicator_color2),
                    getResources().getColor(R.color.dark_scientific_indicator_color3)
                };

            overlay_colors = new int[]{
                    getResources().getColor(R.color.dark_scientific_overlay1_color),
                    getResources().getColor(R.color.dark_scientific_overlay2_color),
                    getResources().getColor(R.color.dark_scientific_overlay3_color)
            };

            vertical_ruler_color = getResources().getColor(R.color.dark_scientific_vertical_ruler_color);

            line_dark_color =  getResources().getColor(R.color.dark_scientific_line_dark_color);
            line_light_color =  getResources().getColor(R.color.dark_scientific_line_gray_color);

            line_yellow_color =  getResources().getColor(R.color.dark_scientific_line_yellow_color);
            rubberband_color =  getResources().getColor(R.color.dark_scientific_line_dark_color);
            popup_border_color =  getResources().getColor(R.color.popup_border_color);
            popup_background_color =  getResources().getColor(R.color.popup_background_color);
            popup_text_color =  getResources().getColor(R.color.popup_text_color);
            Tenkan_color =  getResources().getColor(R.color.dark_scientific_Tenkan_color);
            Kijun_color = getResources().getColor(R.color.dark_scientific_Kijun_color);
            Chikou_color =  getResources().getColor(R.color.dark_scientific_Chikou_color);
            SenkouA_color =  getResources().getColor(R.color.dark_scientific_SenkouA_color);
            SenkouB_color =  getResources().getColor(R.color.dark_scientific_SenkouB_color);
            ichimoku_green_cloud_color =   getResources().getColor(R.color.dark_scientific_green_cloud_color);
            ichimoku_red_cloud_color =   getResources().getColor(R.color.dark_scientific_red_cloud_color);

            cursor_text_color =  getResources().getColor(R.color.dark_scientific_cursor_text_color);
            cursor_text_background_color =  getResources().getColor(R.color.dark_scientific_cursor_text_background_color);
            bollinger_color =  getResources().getColor(R.color.bollinger_color);

         }
         else if( singleton.m_color_theme == 1) {
            background_color = getResources().getColor(R.color.paper_white_background_color);
            axis_color = getResources().getColor(R.color.paper_white_axis_color);
            up_candle_color = getResources().getColor(R.color.paper_white_up_candle_color);
            down_candle_color = getResources().getColor(R.color.paper_white_down_candle_color);
            up_volume_color = getResources().getColor(R.color.paper_white_up_volume_color);
            down_volume_color = getResources().getColor(R.color.paper_white_down_volume_color);
            text_label_color = getResources().getColor(R.color.paper_white_text_label_color);
            faint_text_label_color = getResources().getColor(R.color.paper_white_faint_text_label_color);
            dark_text_label_color = getResources().getColor(R.color.paper_white_dark_text_label_color);
            grid_color = getResources().getColor(R.color.paper_white_grid_color);

            indicator_colors = new int[]{
                    getResources().getColor(R.color.paper_white_indicator_color1),
                    getResources().getColor(R.color.paper_white_indicator_color2),
                    getResources().getColor(R.color.paper_white_indicator_color3)
             };

            overlay_colors = new int[]{
                    getResources().getColor(R.color.paper_white_overlay1_color),
                    getResources().getColor(R.color.paper_white_overlay2_color),
                    getResources().getColor(R.color.paper_white_overlay3_color)
            };

            vertical_ruler_color = getResources().getColor(R.color.paper_white_vertical_ruler_color);

            line_dark_color =  getResources().getColor(R.color.paper_white_line_dark_color);
            line_light_color =  getResources().getColor(R.color.paper_white_line_gray_color);

            line_yellow_color =  getResources().getColor(R.color.paper_white_line_yellow_color);
            rubberband_color =  getResources().getColor(R.color.paper_white_line_dark_color);
            popup_border_color =  getResources().getColor(R.color.paper_white_popup_border_color);
            popup_background_color =  getResources().getColor(R.color.paper_white_popup_background_color);
            popup_text_color =  getResources().getColor(R.color.paper_white_popup_text_color);
            Tenkan_color =  getResources().getColor(R.color.paper_white_Tenkan_color);
            Kijun_color = getResources().getColor(R.color.paper_white_Kijun_color);
            Chikou_color =  getResources().getColor(R.color.paper_white_Chikou_color);
            SenkouA_color =  getResources().getColor(R.color.paper_white_SenkouA_color);
            SenkouB_color =  getResources().getColor(R.color.paper_white_SenkouB_color);
            ichimoku_green_cloud_color =   getResources().getColor(R.color.paper_white_green_cloud_color);
            ichimoku_red_cloud_color =   getResources().getColor(R.color.paper_white_red_cloud_color);
            bollinger_color =  getResources().getColor(R.color.light_bollinger_color);


            cursor_text_color =  getResources().getColor(R.color.paper_white_cursor_text_color);
            cursor_text_background_color =  getResources().getColor(R.color.paper_white_cursor_text_background_color);
         }
        else if( singleton.m_color_theme == 2) {
            background_color = getResources().getColor(R.color.old_book_background_color);
            axis_color = getResources().getColor(R.color.old_book_axis_color);
            up_candle_color = getResources().getColor(R.color.old_book_up_candle_color);
            down_candle_color = getResources().getColor(R.color.old_book_down_candle_color);
            up_volume_color = getResources().getColor(R.color.old_book_up_volume_color);
            down_volume_color = getResources().getColor(R.color.old_book_down_volume_color);
            text_label_color = getResources().getColor(R.color.old_book_text_label_color);
            dark_text_label_color = getResources().getColor(R.color.old_book_dark_text_label_color);
            grid_color = getResources().getColor(R.color.old_book_grid_color);

            // The old-book theme takes its indicator colours, and several line, popup and Ichimoku
            // colours below, from the paper-white resources rather than from old_book ones.
            indicator_colors = new int[]{
                    getResources().getColor(R.color.paper_white_indicator_color1),
                    getResources().getColor(R.color.paper_white_indicator_color2),
                    getResources().getColor(R.color.paper_white_indicator_color3)
                };

            overlay_colors = new int[]{
                    getResources().getColor(R.color.old_book_overlay1_color),
                    getResources().getColor(R.color.old_book_overlay2_color),
                    getResources().getColor(R.color.old_book_overlay3_color)
            };

            vertical_ruler_color = getResources().getColor(R.color.old_book_vertical_ruler_color);

            line_dark_color =  getResources().getColor(R.color.paper_white_line_dark_color);
            line_light_color =  getResources().getColor(R.color.paper_white_line_gray_color);

            line_yellow_color =  getResources().getColor(R.color.paper_white_line_yellow_color);
            rubberband_color =  getResources().getColor(R.color.paper_white_line_dark_color);
            popup_border_color =  getResources().getColor(R.color.paper_white_popup_border_color);
            popup_background_color =  getResources().getColor(R.color.paper_white_popup_background_color);
            popup_text_color =  getResources().getColor(R.color.paper_white_popup_text_color);

            Tenkan_color =  getResources().getColor(R.color.paper_white_Tenkan_color);
            Kijun_color = getResources().getColor(R.color.paper_white_Kijun_color);
            Chikou_color =  getResources().getColor(R.color.paper_white_Chikou_color);
            SenkouA_color =  getResources().getColor(R.color.paper_white_SenkouA_color);
            SenkouB_color =  getResources().getColor(R.color.paper_white_SenkouB_color);
            ichimoku_green_cloud_color =   getResources().getColor(R.color.paper_white_green_cloud_color);
            ichimoku_red_cloud_color =   getResources().getColor(R.color.paper_white_red_cloud_color);
            bollinger_color =  getResources().getColor(R.color.light_bollinger_color);


            cursor_text_color =  getResources().getColor(R.color.paper_white_cursor_text_color);
            cursor_text_background_color =  getResources().getColor(R.color.paper_white_cursor_text_background_color);
        }

        Rect bounds = new Rect();
        // Only the first four characters, "190.", are measured. This runs before the cursor text
        // size is set further down, so the bounds reflect whatever size the paint already had: the
        // Paint default on the first call, or the previous call's size afterwards.
        m_cursor_text_paint.getTextBounds("190.204", 0, 4, bounds);
        // This overwrites the shared static width and height for every view.
        s_font_width = bounds.width();
        s_font_height = bounds.height();

        m_cursor_text_background_paint.setColor(cursor_text_background_color);
        m_cursor_text_background_paint.setStyle(Paint.Style.FILL);

        m_cursor_paint.setColor(cursor_color);
        m_cursor_paint.setStyle(Paint.Style.FILL);


        m_dashed_paint.setStyle(Paint.Style.STROKE);
        // Draws 5 pixels on, then 5 pixels off, starting at phase 0.
        m_dashed_paint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        m_dashed_paint.setStrokeWidth(2);


        m_line_paint.setStyle(Paint.Style.STROKE);
        m_line_paint.setColor(text_label_color);
        m_line_paint.setStrokeWidth(3);

        m_axis_paint.setColor(axis_color);

        // Filled up candles use green_up_candle_color, a different field from the up_candle_color
        // used for hollow up candles.
        m_up_candle_fill_paint.setColor(green_up_candle_color);
        m_up_candle_fill_paint.setStyle(Paint.Style.FILL);

        m_up_candle_hollow_paint.setColor(up_candle_color);
        m_up_candle_hollow_paint.setStyle(Paint.Style.STROKE);
        m_up_candle_hollow_paint.setStrokeWidth(1);

        // The oxymoron variants swap colours. Hollow up candles are outlined in the down colour,
        // and filled down candles use the up colour.
        m_oxymoron_up_candle_hollow_paint.setColor(down_candle_color);
        m_oxymoron_up_candle_hollow_paint.setStyle( Paint.Style.STROKE );
        m_oxymoron_up_candle_hollow_paint.setStrokeWidth(1);

        m_oxymoron_down_candle_fill_paint.setStyle(Paint.Style.FILL);
        m_oxymoron_down_candle_fill_paint.setColor( up_candle_color );

        m_down_candle_paint.setColor(down_candle_color);
        m_down_candle_paint.setStyle( Paint.Style.FILL );

        m_up_volume_paint.setColor( up_volume_color );
        m_up_volume_paint.setStyle( Paint.Style .FILL );

        m_down_volume_paint.setColor( down_volume_color  );
        m_down_volume_paint.setStyle(Paint.Style.FILL  );

        m_grid_paint2.setColor( grid_color2 );

        m_grid_paint.setColor( grid_color );

        m_label_paint.setColor(text_label_color );
        int defaultsize = getResources().getDimensionPixelSize(R.dimen.price_label_size);
        // The multiply happens in float before the divide, and the cast truncates. For example, a
        // 30 px default with a font size of 9 against a default of 12 gives 22.5, which becomes
        // 22. Both the ratio and the result come from singleton settings read on this call.
        int price_label_size = (int)((float)defaultsize * singleton.m_price_label_font_size / singleton.m_default_price_label_font_size);
        m_label_paint.setTextSize(price_label_size);

        m_fibo_text_paint.setColor( faint_text_label_color );
        // The Fibonacci and warning text sizes come straight from their dimensions, with no user
        // scaling.
        defaultsize = getResources().getDimensionPixelSize(R.dimen.fibo_size);
        m_fibo_text_paint.setTextSize(defaultsize);

        m_cursor_text_paint.setColor(cursor_text_color);
        // Cursor text is always two pixels larger than the scaled price labels. For example, a 22
        // px label gives 24 px cursor text.
        m_cursor_text_paint.setTextSize(price_label_size + 2);

        m_volume_MA_paint.setColor(getResources().getColor(R.color.volume_MA_line_color));
        m_volume_MA_paint.setStyle(Paint.Style.STROKE);

        m_annotate_text_paint.setColor(dark_text_label_color );
        defaultsize = getResources().getDimensionPixelSize(R.dimen.annotate_font_size);
        // This uses the same float-then-truncate scaling as the price labels, driven by the
        // annotate font settings.
        int newsize = (int)((float)defaultsize * singleton.m_annotate_font_size / singleton.m_default_annotate_font_size);
        m_annotate_text_paint.setTextSize( newsize );

        m_em_label_paint.setColor( dark_text_label_color );
        defaultsize = getResources().getDimensionPixelSize(R.dimen.indicator_label_size);
        newsize = (int)((float)defaultsize * singleton.m_indicator_label_font_size / singleton.m_default_indicator_label_font_size);
        m_em_label_paint.setTextSize( newsize );

        m_indicator_warning_paint.setColor( warning_text_label_color );
        defaultsize = getResources().getDimensionPixelSize(R.dimen.indicator_warning_size);
        m_indicator_warning_paint.setTextSize( defaultsize );

        m_chart_warning_paint.setColor( warning_text_label_color );
        defaultsize = getResources().getDimensionPixelSize(R.dimen.chart_warning_size);
        m_chart_warning_paint.setTextSize( defaultsize );

        m_popup_border_paint.setColor(popup_border_color );
        m_popup_border_paint.setStyle( Paint.Style.STROKE );
        m_popup_border_paint.setStrokeWidth(2);
        m_popup_border_paint.setDither(true);
        m_popup_border_paint.setStrokeJoin( Paint.Join.ROUND);    // round joins
        m_popup_border_paint.setStrokeCap( Paint.Cap.ROUND);      // round caps too
        m_popup_border_paint.setPathEffect( new CornerPathEffect( 10 ) );   // rounded corners where segments join
        m_popup_border_paint.setAntiAlias(true);

        m_highlight_paint.setColor( highlight_color );
        m_highlight_paint.setStyle( Paint.Style.FILL );

        m_selected_highlight_paint.setColor( selected_highlight_color );
        m_selected_highlight_paint.setStyle( Paint.Style.FILL );

        m_popup_background_paint.setColor(popup_background_color);
        m_popup_text_paint.setColor(popup_text_color );
        defaultsize = getResources().getDimensionPixelSize(R.dimen.popup_text_size);
        // The scaled popup size is computed once and reused. The streaming popup text gets it plus
        // two pixels.
        newsize = (int)((float)defaultsize * singleton.m_popup_font_size / singleton.m_default_popup_font_size);

        m_popup_text_paint.setTextSize(newsize);

        m_popup_streaming_text_paint.setColor(popup_text_color );
        m_popup_streaming_text_paint.setTextSize(newsize + 2);
        m_line_dark_paint.setColor( line_dark_color );
        m_line_light_paint.setColor( line_light_color );
        m_line_purple_paint.setColor( line_purple_color );
        m_line_green_paint.setColor( line_green_color );
        m_line_blue_paint.setColor( line_blue_color );
        m_line_red_paint.setColor( line_red_color );
        m_line_yellow_paint.setColor( line_yellow_color );
        m_line_orange_paint.setColor( line_orange_color);
        m_line_pink_paint.setColor( line_pink_color);

        // A thickness above 1 is applied to the existing paints. Otherwise the nine line paints
        // are replaced with fresh Paint objects, which drops any width set by an earlier call and
        // returns them to the default stroke width of 0, a one-pixel hairline. Colours are
        // re-applied afterwards because the new objects start blank.
        if( singleton.m_trendlines_thickness > 1 ) {
            m_line_dark_paint.setStrokeWidth( singleton.m_trendlines_thickness );
            m_line_light_paint.setStrokeWidth( singleton.m_trendlines_thickness );
            m_line_purple_paint.setStrokeWidth( singleton.m_trendlines_thickness );
            m_line_green_paint.setStrokeWidth( singleton.m_trendlines_thickness);
            m_line_blue_paint.setStrokeWidth( singleton.m_trendlines_thickness);
            m_line_red_paint.setStrokeWidth( singleton.m_trendlines_thickness);
            m_line_yellow_paint.setStrokeWidth( singleton.m_trendlines_thickness);
            m_line_orange_paint.setStrokeWidth( singleton.m_trendlines_thickness);
            m_line_pink_paint.setStrokeWidth( singleton.m_trendlines_thickness);
        }
        else {
            // Because these are new objects assigned to the static fields, any reference copied
            // from the old fields before this call still points at the previous Paint.
            m_line_dark_paint = new Paint();
            m_line_light_paint = new Paint();
            m_line_purple_paint = new Paint();
            m_line_green_paint = new Paint();
            m_line_blue_paint = new Paint();
            m_line_red_paint = new Paint();
            m_line_yellow_paint = new Paint();
            m_line_orange_paint = new Paint();
            m_line_pink_paint = new Paint();

            m_line_dark_paint.setColor( line_dark_color );
            m_line_light_paint.setColor( line_light_color );
            m_line_purple_paint.setColor( line_purple_color );
            m_line_green_paint.setColor( line_green_color );
            m_line_blue_paint.setColor( line_blue_color );
            m_line_red_paint.setColor( line_red_color );
            m_line_yellow_paint.setColor( line_yellow_color);
            m_line_orange_paint.setColor( line_orange_color );
            m_line_pink_paint.setColor( line_pink_color );
        }

        m_line_selected_paint.setColor(line_selected_color );
        // A selected line is always one pixel wider than the trendline setting. A thickness of 3
        // gives 4, and a thickness of 0 or 1 gives 1 or 2.
        m_line_selected_paint.setStrokeWidth(singleton.m_trendlines_thickness + 1 );


        m_fibo_paint.setColor(fibo_color );
        m_fibo_paint.setStyle(Paint.Style.STROKE);
        m_fibo_paint.setStrokeWidth( 3 );

        // All selected states share line_selected_color. Fibonacci uses width 4 against 3 for
        // unselected, and TDST uses width 3 against 2.
        m_fibo_selected_paint.setColor( line_selected_color );
        m_fibo_selected_paint.setStyle(Paint.Style.STROKE);
        m_fibo_selected_paint.setStrokeWidth( 4 );

        m_text_select_paint.setColor(text_select_color  );
        m_text_select_paint.setStyle(Paint.Style.STROKE);
        m_text_select_paint.setStrokeWidth(1);

        m_tdst_support_paint.setColor(tdst_support_color );
        m_tdst_support_paint.setStyle(Paint.Style.STROKE);
        m_tdst_support_paint.setStrokeWidth( 2 );

        m_tdst_resistance_paint.setColor(tdst_resistance_color );
        m_tdst_resistance_paint.setStyle(Paint.Style.STROKE);
        m_tdst_resistance_paint.setStrokeWidth( 2 );

        m_tdst_selected_paint.setColor( line_selected_color );
        m_tdst_selected_paint.setStyle(Paint.Style.STROKE);
        m_tdst_selected_paint.setStrokeWidth( 3 );

        m_rubberband_paint.setColor( rubberband_color );
        m_rubberband_paint.setStrokeWidth( 2 );


        m_pivot_paint.setColor( getResources().getColor(R.color.pivot_color) );
        m_pivot_paint.setStyle( Paint.Style.FILL );

        m_demark_buy_complete_paint.setColor( demark_buy_complete_color );
        m_demark_buy_complete_paint.setStyle( Paint.Style.FILL );

        m_demark_sell_complete_paint.setColor( demark_sell_complete_color );
        m_demark_sell_complete_paint.setStyle( Paint.Style.FILL );

        m_demark_buy_paint.setColor( getResources().getColor(R.color.demark_buy_begin_color) );
        m_demark_buy_paint.setStyle( Paint.Style.FILL );

        m_demark_sell_paint.setColor( getResources().getColor(R.color.demark_sell_begin_color) );
        m_demark_sell_paint.setStyle( Paint.Style.FILL );

        // The loop bound comes from singleton.m_overlay_types, not from these arrays. It must not
        // exceed three, the length of m_overlay_paints and overlay_colors, or indexing throws.
        // Only that many of the five label paints are configured, and the rest keep their previous
        // state.
        for( int i = 0; i< singleton.m_overlay_types.length;i++)  {
            m_overlay_paints[i].setColor( overlay_colors[i] );
            m_overlay_paints[i].setStyle(Paint.Style.STROKE);
            m_overlay_paints[i].setStrokeWidth(2);

            m_overlay_label_paints[i].setColor( overlay_colors[i] );
            // Overlay labels use the scaled price label size, so they track the price label font
            // setting.
            m_overlay_label_paints[i].setTextSize(price_label_size);
        }

        m_bollinger_paint.setColor( bollinger_color );
        m_bollinger_paint.setStyle(Paint.Style.STROKE );
        m_bollinger_paint.setStrokeWidth( 2 );

        m_bollinger_text_paint.setColor( bollinger_color);
        // Bollinger text also follows the scaled price label size.
        m_bollinger_text_paint.setTextSize(price_label_size);

        // Parabolic SAR dots reuse the Bollinger colour.
        m_SAR_paint.setColor( bollinger_color);
        m_SAR_paint.setStyle( Paint.Style.FILL );

        m_SenkouA_paint.setColor( SenkouA_color);
        m_SenkouA_paint.setStyle( Paint.Style.STROKE );

        m_SenkouB_paint.setColor( SenkouB_color );
        m_SenkouB_paint.setStyle( Paint.Style.STROKE );

        m_green_cloud_paint.setColor( ichimoku_green_cloud_color );
        m_green_cloud_paint.setStyle( Paint.Style.FILL );

        m_red_cloud_paint.setColor( ichimoku_red_cloud_color );
        m_red_cloud_paint.setStyle( Paint.Style.FILL );

        m_breakout_oxymoron_paint.setStyle( Paint.Style.FILL );
        m_breakout_oxymoron_paint.setColor( breakout_oxymoron_color );
    }

    //---------------------------------------- COLORS ----------------------------------------------

}
