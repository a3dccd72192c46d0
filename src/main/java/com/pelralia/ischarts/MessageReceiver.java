/*
 * Relays status broadcasts to the one activity that created it. Each of the fifteen constructors
 * stores its parent in a matching m_parent field and sets service_type to a value from 0 to 14.
 * onReceive reads the status and message extras and calls that parent's progress method, also
 * passing the turn_online flag to ChartViewActivity. The activities register and unregister the
 * receiver themselves and choose which broadcast action it hears.
 */
package com.pelralia.ischarts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class MessageReceiver extends BroadcastReceiver
{
	LookupActivity m_parent1;
	ChartViewActivity m_parent2;
	ScreenerMenuActivity m_parent3;
	ScreenerChartActivity m_parent4;
	ActivateLicense m_parent5;
	PaymentActivity m_parent6;
	DetailsActivity m_parent7;
	ScreenViewActivity m_parent8;
	PaymentMenuActivity m_parent9;
	OptionExpirationsActivity m_parent10;
	OptionChainsActivity m_parent11;
	SearchActivity m_parent12;
	MainActivity m_parent13;
	IRLSummaryActivity m_parent14;
	FundamentalsActivity m_parent15;
	/**
	 * Selects which m_parent field onReceive uses; only the field set by the same constructor is
	 * non-null, so the two must match.
	 */
	int service_type = 0;
	
	MessageReceiver(LookupActivity parent) {
		this.m_parent1 = parent;
		service_type = 0;
	}

	MessageReceiver(ChartViewActivity parent) {
		this.m_parent2 = parent;
		service_type = 1;
	}

	MessageReceiver(ScreenerMenuActivity parent) {
		this.m_parent3 = parent;
		service_type = 2;
	}

	MessageReceiver(ScreenerChartActivity parent) {
		this.m_parent4 = parent;
		service_type = 3;
	}

	MessageReceiver(ActivateLicense parent) {
		this.m_parent5 = parent;
		service_type = 4;
	}
	
	MessageReceiver(PaymentActivity parent) {
		this.m_parent6 = parent;
		service_type = 5;
	}

	MessageReceiver(DetailsActivity parent) {
		this.m_parent7 = parent;
		service_type = 6;
	}
	
	MessageReceiver(ScreenViewActivity parent) {
		this.m_parent8 = parent;
		service_type = 7;
	}

	MessageReceiver(PaymentMenuActivity parent) {
		this.m_parent9 = parent;
		service_type = 8;
	}

	MessageReceiver(OptionExpirationsActivity parent) {
		this.m_parent10 = parent;
		service_type = 9;
	}

	MessageReceiver(OptionChainsActivity parent) {
		this.m_parent11 = parent;
		service_type = 10;
	}

	MessageReceiver(SearchActivity parent) {
		this.m_parent12 = parent;
		service_type = 11;
	}

	MessageReceiver(MainActivity parent) {
		this.m_parent13 = parent;
		service_type = 12;
	}

	MessageReceiver(IRLSummaryActivity parent) {
		this.m_parent14 = parent;
		service_type = 13;
	}

	MessageReceiver(FundamentalsActivity parent) {
		this.m_parent15 = parent;
		service_type = 14;
	}
		
	/**
	 * The intent must carry extras, since the result of getExtras is dereferenced without a check;
	 * a missing status or message arrives as null.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	    Bundle extra			= intent.getExtras();
	    String status			= extra.getString("status");
	    String message = extra.getString("message");
	    
	    if(service_type == 0) {
	    	m_parent1.update_report_progress(status, message);
	    } else if(service_type == 1) {
		    // getBoolean returns false when the turn_online extra is absent.
		    boolean turn_online = extra.getBoolean("turn_online");
	    	m_parent2.update_report_progress(status, message, turn_online);
	    } else if(service_type == 2) {
	    	m_parent3.update_report_progress(status, message);
	    } else if(service_type == 3) {
	    	m_parent4.update_report_progress(status, message);
	    } else if(service_type == 4) {
	    	m_parent5.update_progress(status, message);
	    } else if(service_type == 5) {
	    	m_parent6.update_progress(status, message);	    	
	    } else if(service_type == 6) {
	    	m_parent7.update_report_progress(status, message);	    	
	    } else if(service_type == 7) {
	    	m_parent8.update_report_progress(status, message);
	    } else if(service_type == 8) {
	    	m_parent9.update_progress(status, message);
	    } else if(service_type == 9) {
	    	m_parent10.update_progress(status, message);
	    } else if(service_type == 10) {
	    	m_parent11.update_progress(status, message);
	    } else if(service_type == 11) {
	    	m_parent12.update_report_progress(status, message);
	    } else if(service_type == 12) {
	    	// MainActivity and IRLSummaryActivity take only the status, so the message is dropped
	    	// for them.
	    	m_parent13.update_progress(status);
	    } else if(service_type == 13) {
	    	m_parent14.update_progress(status);
	    } else if(service_type == 14) {
	    	m_parent15.update_progress(status, message);
	    }
	}
}
