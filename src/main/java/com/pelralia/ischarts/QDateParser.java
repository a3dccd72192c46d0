package com.pelralia.ischarts;

import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Parser class for dates. This parses its string and formats it so that each
 * field is in a readable format e.g. MM/DD/YYYY becomes YYYY-MM-DD etc.
 *
 */
class QDateParser {

    /**
     * Array of month enums
     */
    public static final String[] s_months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * Parse any string in the format of a date, MM(/-)DD(/-)YYYY, DD(/-)MM(/-)YYYY, YYYY(/-)MM(/-)DD
     * and make it into YYYY-MM-DD
     *
     * @param date_str The date and time string
     */
    public static String format_date_string(String date_str) {
        // Assume all failed and return bad if necessary
        String ret_val = date_str;
        boolean handled = false;

        // Seperate with wacks
        StringTokenizer date_st = new StringTokenizer(date_str, "/");
        if (date_st.countTokens() > 2) {
            // Set as soon as "/" yields three tokens, so a slash string that fails to parse is not
            // retried with "-".
            handled = true;

            String tmp1 = date_st.nextToken();
            String tmp2 = date_st.nextToken();
            String tmp3 = date_st.nextToken();
            // Preset so that a non-numeric token, caught below, returns this marker. Tokens past
            // the third are ignored.
            ret_val = "BAD_INPUT2";

            // this must all be in a big try catch to prevent nonsense input
            try {
                // See if any of the strings are longer than two digits, if so
                // then its the first token
                int val1 = Integer.parseInt(tmp1);
                int val2 = Integer.parseInt(tmp2);
                int val3 = Integer.parseInt(tmp3);

                if (val1 > 1000) {
                    ret_val = val1 + "-" + val2 + "-" + val3;
                }// end if YYYY/MM/DD
                else if (val3 > 1000) {
                    // The first field is taken as month and the second as day, and nothing is zero
                    // padded: "3/14/2004" becomes "2004-3-14".
                    ret_val = val3 + "-" + val1 + "-" + val2;
                }// end if MM/DD/YYYY
                else {
                    // Neither outer field is above 1000, as in "3/14/04", so there is no year to
                    // place.
                    ret_val = "BAD_INPUT1";
                }
            }// to make sure the date is valid

            catch (Exception e) {
            }// end catch
        }// end if it has 3 or more tokens

        // Test for seperation by dashes, which is probably YYYY-MM-DD
        if (!handled) {
            date_st = new StringTokenizer(date_str, "-");

            if (date_st.countTokens() > 2) {
                handled = true;
                String tmp1 = date_st.nextToken();
                String tmp2 = date_st.nextToken();
                String tmp3 = date_st.nextToken();
                ret_val = "BAD_INPUT3";

                // this must all be in a big try catch to prevent nonsense input
                try {
                    // See if any of the strings are longer than two digits, if so
                    // then its the first token
                    int val1 = Integer.parseInt(tmp1);
                    int val2;
                    int val3 = Integer.parseInt(tmp3);
                    int dd;
                    int mm;
                    int yy;
                    // this handles dd-MMM-yy
                    yy = val1 > 1900 ? val1 : val3;
                    dd = val1 > 1900 ? val3 : val1;
                    if (tmp2.matches("[0-9]+") && tmp2.length() > 0) {
                        // This handles dd-mm-yyyy
                        val2 = Integer.parseInt(tmp2);
                        mm = val2;
                    }// end if only numbers for month value
                    else {
                        // Find the month number; the loop leaves mm one past the
                        // matched index, so index 0 becomes month 1, i.e. January
                        boolean found = false;
                        mm = 0;
                        while (mm < s_months.length && found == false) {
                            // Matching is exact and case sensitive. An unknown name leaves mm at
                            // 12 with found still false.
                            found = tmp2.equals(s_months[mm]) ? true : false;
                            ++mm;
                        }
                        if (!found) {
                            throw new NumberFormatException(tmp2);
                        }
                    }// end if we have 3 tokens in the format day mmm year

                    // Years 0 to 9 map into the 2000s and 10 to 99 into the 1900s, so "15" becomes
                    // 1915. get_date_from_string pivots at 20 instead.
                    if (yy < 10) {
                        yy += 2000;
                    }// "04" should become "2004"
                    else if (yy < 100) {
                        yy += 1900;
                    }// "98" should become "1998"


                    // Output is unpadded, so "05-Jun-04" becomes "2004-6-5".
                    ret_val = yy + "-" + mm + "-" + dd;

                }// to make sure the date is valid

                catch (Exception e) {
                }// end catch

            }// end if digits
        }// end if not handled in / mode

        if (!handled) {
            // Neither "/" nor "-" gave three tokens.
            ret_val = "BAD_INPUT5";
        }

        return ret_val;
    }// end format_date_string

    /**
     * Get a date object from a string with format YYYY-MM-DD or with the data format
     *
     * @param date_str The data string, formatted either YYYY-mm-dd, MM/DD/YYYY or dd(-/ )mmm(-/ )YYYY
     * @param seperator_str This is used if the format is dd-mmm-YYYY, for example
     * "-" for dd-mm-yyyy or " " for dd mm YYYY.
     * @return The date parsed from the string
     */
    public static Date get_date_from_string(String date_str, String seperator_str) {
        // Create the return object
        Calendar calendar = Calendar.getInstance();

        // Force reset of year, month and day
        calendar.set(0, 0, 0);

        // Tokenize
        StringTokenizer date_st = new StringTokenizer(date_str, seperator_str);

        // This should always be 3 but this check is for safety
        if (date_st.countTokens() >= 3) {
            // Get the first three member field
            String tmp1 = date_st.nextToken();
            // StringTokenizer treats each character of seperator_str as a delimiter, so "-/"
            // splits on either one.
            String tmp2 = date_st.nextToken();
            String tmp3 = date_st.nextToken();

            // Find the index that is the enumerated index of that month
            boolean found = false;
            int mm = 0;
            while (mm < s_months.length && found == false) {
                found = tmp2.equals(s_months[mm]) ? true : false;
                ++mm;
            }// this checks for the form Jan

            // Tests WHICH type this string is
            // type = 0 is dd(-/ )mmm(-/ )YYYY          
            int type;

            if (found) {
                type = 0;
            }// month name form, e.g. Jan
            else {
                // Without a month name, a four-character third field means MM-dd-YYYY; anything
                // else is read as YYYY-MM-dd. "2004-06-05" is type 1, and "06/05/2004" with "/" is
                // type 2.
                type = tmp3.length() == 4 ? 2 : 1;
            }// end else month name isnt name, this could be YYYY-MM-DD here or MM/DD/YYYY

            if (type == 0) {
                // These parses sit outside any try, so a non-numeric day or year here throws
                // NumberFormatException to the caller.
                int dd = Integer.parseInt(tmp1);
                // The search loop leaves mm one past the matched index, so subtracting one gives
                // Calendar's zero-based month.
                int mm1 = mm - 1;
                int yy = Integer.parseInt(tmp3);

                // this handles dd(-/ )mmm(-/ )yy
                // Convert two digit year to four
                if (yy < 100) {
                    // Pivot at 20: "04" becomes 2004 and "98" becomes 1998.
                    if (yy < 20) {
                        yy += 2000;
                    }// end if year is after 2000
                    else {
                        yy += 1900;
                    }
                }// end if user entered 2 digit year

                // Milliseconds are never cleared, so the returned Date carries the millisecond of
                // the current time. date_compare and date_difference ignore it.
                calendar.set(yy, mm1, dd, 0, 0, 0);
            }// end if this is a date in the month format
            else if (type == 1) {
// this must all be in a big try catch to prevent nonsense input
                try {
                    // this handles YYYY-MM-dd
                    int yy = Integer.parseInt(tmp1);
                    // Calendar is lenient by default, so an out-of-range month or day rolls over;
                    // month 13 becomes January of the next year.
                    int mm1 = Integer.parseInt(tmp2) - 1;
                    int dd = Integer.parseInt(tmp3);
// note nuance, we want to test for valid number entries hence the try catch
                    calendar.set(yy, (mm1), dd, 0, 0, 0);
                }// end constructing date by standard format
                catch (Exception e) {
                    // should never happen
                }// end catch
            }// end if this is a date of form YYYY-MM-DD
            else if (type == 2) {
                // this must all be in a big try catch to prevent nonsense input
                try {
                    // this handles MM-dd-YYYY
                    int yy = Integer.parseInt(tmp3);
                    int mm1 = Integer.parseInt(tmp1) - 1;
                    int dd = Integer.parseInt(tmp2);
                    // note nuance, we want to test for valid number entries hence the try catch
                    calendar.set(yy, (mm1), dd, 0, 0, 0);
                }// end constructing date by standard format
                catch (Exception e) {
                    // should never happen
                }// end catch
            }// end if this is a date of form MM/DD/YYYY
        }// dates should have three fields 01-Jun-04, 03 10 2003, etc

        // return the date object
        return calendar.getTime();
    }// end get_date_from_string

    /**
     * Parse an intraday or timestampe in GMT or EST or EDT or whatever. Used for
     * intraday data, typically.
     *
     * @param date_str The date and time of the intraday bar, as YYYY-MM-DD hh:mm:ss
     * @param time_zone_str Timezone string as accepted by TimeZone.getTimeZone, e.g.
     * "Asia/Tashkent".
     * @return The timestamp value for this date/time
     */
    public static Date get_intraday_timestamp_from_string(String date_str, String time_zone_str) {
        // An unrecognised ID gives GMT rather than an error.
        TimeZone tz = TimeZone.getTimeZone(time_zone_str);

        // Create the return object
        Calendar calendar = Calendar.getInstance();
        // The zone must be set before the fields below so they are read as local time in that
        // zone.
        calendar.setTimeZone(tz);

        // Yuh, lets set the time now
        String[] str_array1 = date_str.split(" ");
        // Input without a space, a three-part date or a three-part time leaves the calendar at the
        // current instant. Non-numeric parts throw NumberFormatException.
        if (str_array1.length > 1) {
            String day_str = str_array1[0];
            String time_str = str_array1[1];

            String str_array2[] = day_str.split("-");
            if (str_array2.length > 2) {
                int yy = Integer.parseInt(str_array2[0]);
                int mm = Integer.parseInt(str_array2[1]) - 1;
                int dd = Integer.parseInt(str_array2[2]);

                // Now unload the time            
                String str_array3[] = time_str.split(":");
                if (str_array3.length > 2) {
                    int hour = Integer.parseInt(str_array3[0]);
                    int minute = Integer.parseInt(str_array3[1]);
                    int second = Integer.parseInt(str_array3[2]);

                    calendar.set(yy, (mm), dd, hour, minute, second);
                }// has hours minutes and seconds
            }// has 3 part date

        }// split date and time

        return calendar.getTime();
    }// end get_intraday_timestamp_from_string

    /**
     * Method which determines the difference between the two days, returns
     * date1 - date2 we will make dates begin with 1, therefore, if the two dates
     * are adjacent then the date difference should be 1, not zero.
     * @param date1 The first date
     * @param date2 The second date
     * @return number of days difference, date1 - date2.
     */
    public static int date_difference(Date date1, Date date2) {
        // Lets break those dates to three digits, we probably dont need this much
        // accuracy, so this is another layer of error support as well.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);

        // Lets break those dates to three digits, we probably dont need this much
        // accuracy, so this is another layer of error support as well.
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);

        // total days for the date1
        int val1 = calendar1.get(Calendar.YEAR) * 372 + calendar1.get(Calendar.MONTH) * 31 + calendar1.get(Calendar.DATE);
        // total days for the date2
        int val2 = calendar2.get(Calendar.YEAR) * 372 + calendar2.get(Calendar.MONTH) * 31 + calendar2.get(Calendar.DATE);

        // Within one month the result is the day count, so the 10th minus the 3rd gives 7. Across
        // a month boundary each month step counts 31, so Jan 31 to Feb 1 gives 1. Time of day is
        // ignored.
        return val1 - val2;
    }// end date_difference

    /**
     * Method which compares two dates to see which is later. returns
     * 1 if date1 is later than date 2 and ret val -1 if date1 is earlier.
     * If the dates are exactly equal then returns 0.
     * @param date1 The first date
     * @param date2 The second date
     * @return 0,1,-1 if date1 (==,>,< date2, resp.);
     */
    public static int date_compare(Date date1, Date date2) {
        int ret_val = 0;

        // Lets break those dates to three digits, we probably dont need this much
        // accuracy, so this is another layer of error support as well.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);

        // Lets break those dates to three digits, we probably dont need this much
        // accuracy, so this is another layer of error support as well.
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);

        // Fields are read in the default time zone and time of day is ignored, so two instants on
        // the same calendar day compare as 0.
        if (calendar1.get(Calendar.YEAR) > calendar2.get(Calendar.YEAR)) {
            ret_val = 1;
        }// end if year1 greater than year2
        else if (calendar1.get(Calendar.YEAR) < calendar2.get(Calendar.YEAR)) {
            ret_val = -1;
        }// end if year1 less than year2 then ret -1 
        else if (calendar1.get(Calendar.MONTH) > calendar2.get(Calendar.MONTH)) {
            ret_val = 1;
        }// years are the same and month is more
        else if (calendar1.get(Calendar.MONTH) < calendar2.get(Calendar.MONTH)) {
            ret_val = -1;
        }// years are the same and month is less
        else if (calendar1.get(Calendar.DATE) > calendar2.get(Calendar.DATE)) {
            ret_val = 1;
        }// years and month are the same and date is more
        else if (calendar1.get(Calendar.DATE) < calendar2.get(Calendar.DATE)) {
            ret_val = -1;
        }// years and month is the same and date is less
        // else if yr = yr mo = mo and da = da then ret_0 remains and thye are equal

        return ret_val;
    }// end date_compare

    /**
     * Convert the date to a string form d-mmm-yyyy, e.g. 3-Apr-1945
     *
     * @param date The date we want to convert
     * @param sep_str The seperator string
     *
     * @return The data string
     */
    public static String date_to_string(Date date, String sep_str) {
        // Create the return object
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // The day is unpadded and fields come from the default time zone, so a stamp built in
        // another zone by get_intraday_timestamp_from_string can print as a neighbouring day.
        String ret_val = calendar.get(Calendar.DATE) + sep_str + s_months[calendar.get(Calendar.MONTH)] + sep_str + calendar.get(Calendar.YEAR);

        return ret_val;
    }//end date_to_string

    /**
     * Convert the date into a data input string, i.e. yyyy-mm-dd
     *
     * @param date The date we want to convert
     * @param sep_str The seperator string
     *
     * @return The data string
     */
    public static String date_to_format_string(Date date, String sep_str) {
        // Create the return object
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // MONTH is zero-based, hence the +1. Nothing is padded, so 5 June 2004 with "-" gives
        // "2004-6-5".
        String ret_val = calendar.get(Calendar.YEAR) + sep_str + (calendar.get(Calendar.MONTH) + 1) + sep_str + calendar.get(Calendar.DATE);

        return ret_val;
    }//end date_to_format_string

    /**
     * Convert the date to a string form d-mmm-yyyy, e.g. 3-Apr-1945
     * @param date_val The date we want to convert
     * @param sep_str The seperator string
     * @return The data string
     */
    public static String date_to_string(long date_val, String sep_str) {
        Date date = new Date();
        // date_val is milliseconds since the epoch.
        date.setTime(date_val);

        return date_to_string(date, sep_str);
    }

    /**
     * Convert the date back to a data input string, i.e. yyyy-mm-dd
     * @param date_val The date we want to convert
     * @param sep_str The seperator string       
     * @return The data string
     */
    public static String date_to_format_string(long date_val, String sep_str) {
        Date date = new Date();
        date.setTime(date_val);

        return date_to_format_string(date, sep_str);
    }//end date_to_format_string

}// end QDateParser class
