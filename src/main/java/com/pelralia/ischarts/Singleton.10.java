package com.pelralia.ischarts;

/**
 * Holds per-app settings keyed by m_app_id. Ids 2, 5 and 6 get their own rules in the validators
 * below, and every other id shares the default branch.
 */
public class Singleton {
	public String [] indicator_strs = default_ISCHARTS_indicator_strs;
	/**
	 * Static, so every Singleton instance shares and sees the same two selected indicator slots.
	 */
	public static int [] m_indicator_index = new int [] {2,0};
	public int m_app_id=1;

    /**
     * Returns 1 for a valid index and -1 otherwise. The upper bound depends on the app id: 6 for
     * id 2, 20 for ids 5 and 6, and 21 for the rest. There is no lower bound, so negative indices
     * return 1.
     */
    public int validate_indicator_selection(int index) {
        int ret_val = -1;

        if(m_app_id ==2)
        {
            if(index<=6)
            {
                ret_val=1;
            }
        }
        else if (m_app_id ==6 || m_app_id ==5) {
            if(index<=20)
            {
                ret_val=1;
            }
        }
        else{
            if(index<=21)
            {
                ret_val=1;
            }
        }
        return ret_val;
    }

    /**
     * i selects one of the two slots in m_indicator_index, so it must be 0 or 1. The stored value
     * is then used as the index into indicator_strs.
     */
    public String get_indicator_name(int i)
    {
        return indicator_strs[ m_indicator_index[i]];
    }

    /**
     * Returns 0 when s is not an integer. Negative values are returned unchanged, unlike
     * validate_x_offset_params.
     */
    public int validate_volume_params(String s)
    {
        int ret_val = 0;
        try
        {
            ret_val = Integer.parseInt(s);
        }catch(Exception ex)
        {//Integer parsing error.
        }
        return ret_val;
    }

    /**
     * Returns 0 for unparsable or negative input, so "-5" and "abc" both give 0.
     */
    public int validate_x_offset_params(String s) {
        int ret_val = 0;
        try {
            ret_val = Integer.parseInt(s);
            if (ret_val < 0)
                ret_val = 0;
        } catch (Exception ex) {//Integer parsing error.
        }
        return ret_val;
    }

    /**
     * Returns 1 for indices up to 10, matching the cases in get_default_overlay_params, and -1
     * otherwise.
     */
    public int validate_overlay_selection(int index) {
        int ret_val = -1;
        if (index <= 10 )
        {
            ret_val = 1;
        }
        return ret_val;
    }

    //checks the comma separated parameters of indicator 'index' for the current app id.
    public boolean validate_indicator_params(int index,String param_str)
	{
		boolean ret_val=true;

		// ret_val starts true, so index 0, negative indices and anything above 21 fall through the
		// switch and are accepted as valid.
		switch (index)
		{
			 case 1:
				// param_str must be non-null: this split sits outside the try, so a null throws
				// instead of returning false. split also drops trailing empty fields, so "14,,"
				// counts as one field and "" as one empty field.
				String params [] = param_str.split(",");

				 if(params.length>=1 && params.length<=3) {
				 try{
					 // Integer.parseInt does not trim, so "14, 30, 70" fails on any integer field
					 // with a leading space. The Double.parseDouble fields below accept such
					 // spaces.
					 int TF_val = Integer.parseInt(params[0]);

					 if(TF_val < 2){
						 ret_val = false;
						 // This break leaves the whole switch, not just the try, so the range
						 // checks below are skipped and false is returned directly.
						 break;
					 }
					 if(params.length==3){
						 double oversold = Double.parseDouble(params[1]);
						 double overbought = Double.parseDouble(params[2]);

						 // Both levels must lie in 0..100 and oversold must not exceed overbought.
						 // For example "14,30,70" passes, "14,70,30" fails and "14,50,50" passes.
						 if(oversold > 100 || oversold < 0 || overbought > 100 || overbought < 0){
							 ret_val = false;
						 }
						 if(oversold > overbought) {
							 ret_val = false;
						 }
					 }
				}catch(Exception ex)
				{
					ret_val=false;
				}
			 }
			 else
			 {
				 ret_val = false;
			 }
			 break;
			case 2:
				params = param_str.split(",");

				ret_val = (params.length == 3) ? true : false;
				if(ret_val) try {

					int SMA_val = Integer.parseInt(params[0]);
					int STD_dev_len_val = Integer.parseInt(params[1]);
					int diff = Integer.parseInt(params[2]);

					// All three values must be at least 2. Only the second and third are capped at
					// 127, so the first has no upper bound.
					if(SMA_val < 2 || diff < 2 || STD_dev_len_val < 2 || STD_dev_len_val > 127 || diff > 127) {
						ret_val = false;
					}
				}
				catch(Exception ex)
				{
					ret_val=false;
				}
				break;
			case 3:
				if(m_app_id ==2)
				{
					try{
						int VWAP_val = Integer.parseInt(param_str);

						if(VWAP_val < 2){
							ret_val = false;
						}
					}
					catch(Exception ex)
					{
						ret_val=false;
					}
				}
				if(m_app_id ==6 || m_app_id ==5) {
						try {
							int VWAP_val = Integer.parseInt(param_str);
							if (VWAP_val < 2){
								ret_val = false;
							}
						}
						catch (Exception ex) {
							ret_val = false;
						}
				}
				else{
					ret_val = (param_str.length()==0);
				}
				break;
			case 4:
				if(m_app_id ==2)
				{
					try{
						int ParabolicSAR_val = Integer.parseInt(param_str);

						if(ParabolicSAR_val < 2){
							ret_val = false;
						}
					}
					catch(Exception ex)
					{
						ret_val=false;
					}
				}
				if(m_app_id ==6 || m_app_id ==5) {
						try {
							int val = Integer.parseInt(param_str);

							if(val < 2 || val > 127){
								ret_val = false;
							}
						} catch (Exception ex) {
							ret_val = false;
						}
				}
				else{
					try{
						int val = Integer.parseInt(param_str);

						if(val < 2){
							ret_val = false;
						}
					}
					catch(Exception ex)
					{
						ret_val=false;
					}
				}
				break;
			case 5:
			if(m_app_id ==2)
			{
				ret_val=true;
			}
			if(m_app_id ==6 || m_app_id ==5) {
				
				params = param_str.split(",");
				ret_val = (params.length==3) ? true : false;
				if(ret_val) try {
					int ADX_val = Integer.parseInt(params[0]);
					int DI_plus_val = Integer.parseInt(params[1]);
					int DI_minus_val = Integer.parseInt(params[2]);

					if(ADX_val < 2 || DI_plus_val < 2 || DI_minus_val < 2 || DI_plus_val > 127 || DI_minus_val > 127 || ADX_val>127){
						ret_val = false;
					}
				}
				catch(Exception ex)
				{
					ret_val=false;
				}
			}
			else{
				try
				{
					int val = Integer.parseInt(param_str);

					if(val < 2 || val > 127){
						ret_val = false;
					}
				}
				catch(Exception ex)
				{
					ret_val=false;
				}
			}
			break;

			case 6:
				if(m_app_id ==6 || m_app_id ==5) {
					params = param_str.split(",");

					ret_val = (params.length==2) ? true : false;
					if(ret_val) try {
						int fast_EMA_val = Integer.parseInt(params[0]);
						int slow_EMA_val = Integer.parseInt(params[1]);

						if(fast_EMA_val < 2 || slow_EMA_val < 2 || slow_EMA_val > 127) {
							ret_val = false;
						}
					}
					catch(Exception ex)
					{
						ret_val=false;
					}
				}
				else
				{
					String[] params2 = param_str.split(",");

					ret_val = (params2.length == 3) ? true : false;
					if (ret_val) {
						try {
							int fast_ema_val = Integer.parseInt(params2[0]);
							int slow_ema_val = Integer.parseInt(params2[1]);
							int shift = Integer.parseInt(params2[2]);

							// Three fields: fast, slow and shift. Fast has only a lower bound of
							// 2; slow and shift must be in 2..127.
							if (fast_ema_val < 2 || shift < 2 || slow_ema_val < 2 || slow_ema_val > 127 || shift > 127) {
								ret_val = false;
							}
						} catch (Exception ex) {
							ret_val = false;
						}
					}
				}
				break;
			case 7:
				if(m_app_id !=5 && m_app_id !=6)
				{
					params = param_str.split(",");

					ret_val = (params.length==2) ? true : false;
					if(ret_val) try {
						int fast_EMA_val = Integer.parseInt(params[0]);
						int slow_EMA_val = Integer.parseInt(params[1]);

						if(fast_EMA_val < 2 || slow_EMA_val < 2 || slow_EMA_val > 127) {
							ret_val = false;
						}
					}
					catch(Exception ex)
					{
						ret_val=false;
					}
				}
				if(m_app_id ==6 || m_app_id ==5) {
					params = param_str.split(",");

					ret_val = (params.length==2) ? true : false;
					if(ret_val) try {
						int fast_EMA_val = Integer.parseInt(params[0]);
						int slow_EMA_val = Integer.parseInt(params[1]);

						if(fast_EMA_val < 2 || slow_EMA_val < 2 || slow_EMA_val > 127) {
							ret_val = false;
						}
					}
					catch(Exception ex)
					{
						ret_val=false;
					}
				}
				break;
			case 8:
				if(m_app_id ==6 || m_app_id ==5) {
					try
					{
						int val = Integer.parseInt(param_str);
					
						if(val < 2 ||val > 127){
							ret_val = false;
						}
					}
					catch(Exception ex)
					{
						ret_val=false;
					}
				}
				if(m_app_id ==2)
				{
					ret_val=true;
				}
				if(m_app_id !=5 && m_app_id !=6)
				{
					params = param_str.split(",");
					ret_val = (params.length==2) ? true : false;
					if(ret_val) try {
						int fast_EMA_val = Integer.parseInt(params[0]);
						int slow_EMA_val = Integer.parseInt(params[1]);

						if(fast_EMA_val < 2 || slow_EMA_val < 2 || slow_EMA_val > 127) {
							ret_val = false;
						}
					}
					catch(Exception ex)
					{
						ret_val=false;
					}
				}
				break;
			case 9:
					if(m_app_id ==2)
					{
						ret_val = false;
					}
					if(m_app_id ==6 || m_app_id ==5) {
						ret_val=true;
					}
					else{
						try
						{
							int conformal_transform_val = Integer.parseInt(param_str);
								
							if(conformal_transform_val < 2 || conformal_transform_val > 127){
								ret_val = false;
							}
						}
						catch(Exception ex)
						{
							ret_val=false;
						}
					}
				break;
				case 10:
					// Any parameter string is accepted for index 10.
					ret_val=true;
					break;
					case 11:
						if(m_app_id ==2)
						{
							ret_val = false;
						}
						if(m_app_id ==6 || m_app_id ==5) {
								try {
									int val = Integer.parseInt(param_str);

									if(val < 2 || val > 127){
										ret_val = false;
									}
								} catch (Exception ex) {
									ret_val = false;
								}
						}
						else{
							ret_val=true;
						}
						break;
					case 12:
							if(m_app_id ==2)
							{
								ret_val = false;
							}
							if(m_app_id ==6 || m_app_id ==5) {
								params = param_str.split(",");
								ret_val = (params.length==3) ? true : false;
								if(ret_val) try {
									int val = Integer.parseInt(params[0]);
									int val2 = Integer.parseInt(params[1]);
									int val3 = Integer.parseInt(params[2]);

									if(val < 2 || val2 < 2 || val3 < 2 || val > 127 || val2 > 127 || val3 > 127){
										ret_val = false;
									}
								}
								catch(Exception ex)
								{
									ret_val=false;
								}
							}
							else{
								try {
									int val = Integer.parseInt(param_str);
	
									if (val < 2 || val > 127) {
										ret_val = false;
									}
								} catch (Exception ex) {
									ret_val = false;
								}
							}
							break;
					case 13:
						if(m_app_id ==6 || m_app_id ==5) {
							params = param_str.split(",");
							ret_val = (params.length==2) ? true : false;
							if(ret_val) try {
								int val = Integer.parseInt(params[0]);
								int val2 = Integer.parseInt(params[1]);

								if(val < 2 || val2 < 2 || val > 127 || val2 > 127){
									ret_val = false;
								}
							}
							catch(Exception ex)
							{
								ret_val=false;
							}
						}
						else{
							params = param_str.split(",");
							ret_val = (params.length==3) ? true : false;
							if(ret_val) try {
								int val = Integer.parseInt(params[0]);
								int val2 = Integer.parseInt(params[1]);
								int val3 = Integer.parseInt(params[2]);

								if(val < 2 || val2 < 2 || val3 < 2 || val > 127 || val2 > 127 || val3 > 127){
									ret_val = false;
								}
							}
							catch(Exception ex)
							{
								ret_val=false;
							}
						}
						break;
					case 14:
						if(m_app_id ==6 || m_app_id ==5) {
							params = param_str.split(",");
							if(params.length>=1 && params.length<=3) {
								try{
									int val = Integer.parseInt(params[0]);

									if(val < 2){
										ret_val = false;
										// As in case 1, this break exits the switch with false.
										break;
									}
									if(params.length==3){
										double oversold = Double.parseDouble(params[1]);
										double overbought = Double.parseDouble(params[2]);

										// The ranges are wider than in case 1. Oversold must be in
										// -300..300 and overbought in -400..300, with oversold not
										// above overbought. For example "20,-100,100" passes.
										if(oversold > 300 || oversold < -300 || overbought > 300 || overbought < -400){
											ret_val = false;
										}
										if(oversold > overbought) {
											ret_val = false;
										}
									}
								}catch(Exception ex)
								{
									ret_val=false;
								}
							}
							else
							{
								ret_val = false;
							}
						}
						else{
							params = param_str.split(",");
							ret_val = (params.length==2) ? true : false;
							if(ret_val) try {
								int val = Integer.parseInt(params[0]);
								int val2 = Integer.parseInt(params[1]);

								if(val < 2 || val2 < 2 || val > 127 || val2 > 127){
									ret_val = false;
								}
							}
							catch(Exception ex)
							{
								ret_val=false;
							}
						}
						break;
					case 15:
						if(m_app_id ==6 || m_app_id ==5) {
							params = param_str.split(",");
							// Only the field count is checked here. Any single field, including a
							// non-number, is accepted.
							ret_val = (params.length==1) ? true : false;
						}
						else{
							params = param_str.split(",");
							if(params.length>=1 && params.length<=3) {
								try{
									int val = Integer.parseInt(params[0]);

									if(val < 2){
										ret_val = false;
										break;
									}
									if(params.length==3){
										double oversold = Double.parseDouble(params[1]);
										double overbought = Double.parseDouble(params[2]);

										if(oversold > 300 || oversold < -300 || overbought > 300 || overbought < -400){
											ret_val = false;
										}
										if(oversold > overbought) {
											ret_val = false;
										}
									}
								}catch(Exception ex)
								{
									ret_val=false;
								}
							}
							else
							{
								ret_val = false;
							}
						}
						break;
					case 16:
						if(m_app_id ==6 || m_app_id ==5) {
							params = param_str.split(",");
							ret_val = (params.length==3) ? true : false;
							if(ret_val) try {
								int val1 = Integer.parseInt(params[0]);
								int val2 = Integer.parseInt(params[1]);
								int val3 = Integer.parseInt(params[2]);

								if(val1 < 2 || val2 < 2 || val3 < 2 || val3 > 127 || val2 > 127 || val1 > 127){
									ret_val = false;
								}
							}
							catch(Exception ex)
							{
								ret_val=false;
							}
						}
						else{
							params = param_str.split(",");
							ret_val = (params.length==1) ? true : false;
						}

						break;
					case 17:
						if(m_app_id ==2)
						{
							ret_val = false;
						}
						if(m_app_id ==6 || m_app_id ==5) {
							try {
								int val = Integer.parseInt(param_str);

								if(val < 2 || val > 127){
									ret_val = false;
								}
							}
							catch(Exception ex)
							{
								ret_val=false;
							}
						}
						else{
							params = param_str.split(",");
							ret_val = params.length==3 ? true : false;
						}
						break;
					case 18:
						if(m_app_id ==2)
						{
							ret_val = false;
						}
						if(m_app_id ==6 || m_app_id ==5) {
							try {
								int val = Integer.parseInt(param_str);

								if(val < 2 || val > 127){
									ret_val = false;
								}
							}
							catch(Exception ex)
							{
								ret_val=false;
							}
						}
						else{
							try {
								int val = Integer.parseInt(param_str);

								if(val < 2 || val > 127){
									ret_val = false;
								}
							}
							catch(Exception ex)
							{
								ret_val=false;
							}
						}
						break;
					case 19:
						if(m_app_id ==2)
						{
							ret_val = false;
						}
						if(m_app_id ==6 || m_app_id ==5) {
							params = param_str.split(",");
							ret_val = (params.length==3) ? true : false;
							if(ret_val) try {
								int val1 = Integer.parseInt(params[0]);
								int val2 = Integer.parseInt(params[1]);
								int val3 = Integer.parseInt(params[2]);

								if(val1 < 2 || val2 < 2 || val3 < 2 || val3 > 127 || val2 > 127 || val1 > 127){
									ret_val = false;
								}
							}
							catch(Exception ex)
							{
								ret_val=false;
							}
						}
						else{
							try {
								int val = Integer.parseInt(param_str);

								if(val < 2 || val > 127){
									ret_val = false;
								}
							}
							catch(Exception ex)
							{
								ret_val=false;
							}
						}
						break;
					case 20:
						if(m_app_id ==6 || m_app_id ==5) {
							params = param_str.split(",");
							ret_val = (params.length==2) ? true : false;
							if(ret_val) try {
								int val1 = Integer.parseInt(params[0]);
								int val2 = Integer.parseInt(params[1]);

								if(val1 < 2 || val2 < 2 || val2 > 127 || val1 > 127){
									ret_val = false;
								}
							}
							catch(Exception ex)
							{
								ret_val=false;
							}
						}
						else{
							params = param_str.split(",");
							ret_val = (params.length==3) ? true : false;
							if(ret_val) try {
								int val1 = Integer.parseInt(params[0]);
								int val2 = Integer.parseInt(params[1]);
								int val3 = Integer.parseInt(params[2]);

								if(val1 < 2 || val2 < 2 || val3 < 2 || val3 > 127 || val2 > 127 || val1 > 127){
									ret_val = false;
								}
							}
							catch(Exception ex)
							{
								ret_val=false;
							}
						}
						break;
					case 21:
						if(m_app_id ==6 || m_app_id ==5) {
							// Index 21 is always rejected for app ids 5 and 6.
							ret_val=false;
						}
						else{
							params = param_str.split(",");
							ret_val = (params.length==2) ? true : false;
							if(ret_val) try {
								int val1 = Integer.parseInt(params[0]);
								int val2 = Integer.parseInt(params[1]);

								if(val1 < 2 || val2 < 2 || val2 > 127 || val1 > 127){
									ret_val = false;
								}
							}
							catch(Exception ex)
							{
								ret_val=false;
							}
						}

						break;
 		}
		return ret_val;
	}
    
    
    /**
     * Returns false for any index not listed, including negative ones, because default shares the
     * false branch.
     */
    public boolean indicator_supports_MA_overlay(int index)
	{
     boolean ret_val=false;
	 switch (index)
	 {
			case 0:
			case 1:
				ret_val=true;
				break;
			case 2:
			default:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				ret_val=false;
				break;
			case 8:
				// For index 8, only app ids 5 and 6 support the overlay. Indices 16 and 19 are the
				// reverse.
				ret_val = (m_app_id==5 || m_app_id==6) ? true: false;
				break;
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
						ret_val=true;
				break;
			case 16:
					ret_val=(m_app_id==5 || m_app_id==6) ? false: true;
				break;
			case 17:
				ret_val=(m_app_id==5 || m_app_id==6) ?  true: false;
				break;
			case 18:
				ret_val=true;
				break;
			case 19:
					ret_val=(m_app_id==5 || m_app_id==6) ? false: true;
				break;
			case 20:
					ret_val=false;
				break;
		}
		return ret_val;
	}

    
	/**
	 * Only indices 1 and 2 are checked, and only their first comma field must be an integer of at
	 * least 2, so "10,abc" passes. Every other index is accepted.
	 */
	public boolean validate_indicator_MA_params(int index,String param_str)
	{
	     boolean ret_val=true;
		 switch (index){
		 		case 0: {
					ret_val=true;
					break;
				}
		        case 1:
		        case 2: {
				// "," splits to an empty array, so arr[0] throws and is caught as invalid.
				String [] arr = param_str.split(",");
				try
				{
				     int MA_value = Integer.parseInt(arr[0]);
				     if(MA_value<2)
				     {
				    	 ret_val=false;
				     }
				}
				catch(Exception ex)
				{
					ret_val=false;
				}
				    }
			}
		return ret_val;
	}

    /**
     * Unknown indices fall back to "10". Index 0 returns "" because its MA params are never
     * validated.
     */
    public String get_default_indicator_MA_params(int index) {
		String app_MA_params = "10";
		switch (index) {
			case 0:
				app_MA_params = "";
				break;
			case 1:
				app_MA_params = "10";
				break;
			case 2:
				app_MA_params = "10";
				break;
			default:
		}
		return app_MA_params;
	}

	/**
	 * Unknown indices fall back to "100". Index 0 returns "" and so takes no parameters.
	 */
	public String get_default_overlay_params(int index)
	{
		String default_params="100";
		switch(index)
		{
			case 0:
				default_params = "";
			 break;
			case 1:
			case 2:
				default_params = "100";
				break;
			case 3:
				default_params = "20,2";
				break;
			case 4:
				default_params = "20,2,10";
				break;
			case 5:
				default_params = "0.02,0.2";
				break;
			case 6:
				default_params = "14";
				break;
			case 7:
			case 8:
				default_params = "9,26,52";
				break;
		 	case 9:
			 	default_params = "20,20";
			 break;
			case 10:
				default_params = "10,3.0";
				break;
		}
		return default_params;
	}
}
