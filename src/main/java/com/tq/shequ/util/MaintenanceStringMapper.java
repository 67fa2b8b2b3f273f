/*
 * Maps a maintenance status code to string resource ids: one method gives a title and the other a
 * status label, over the same codes -3 to 5, with 0 and 5 sharing the finish string and any other
 * code falling back to R.string.unknow.
 */
package com.tq.shequ.util;

import com.tq.shequ.R;

public class MaintenanceStringMapper {
    
    /**
     * For example 3 gives mainten_assigned here and mainten_status_assigned from
     * getMaintenanceStatusRes, so a new code needs a case in both switches.
     */
    public static int getMaintenanceTitleRes(int stat)
    {
        switch(stat)
        {
        	case -3:
        		return R.string.mainten_refuse;
        	case -2:
        		return R.string.mainten_cancel;
            case -1:
                return R.string.mainten_evaluation;
            case 0:
            case 5:
                return R.string.mainten_finish;
            case 1:
                return R.string.mainten_create;
            case 2:
                return R.string.mainten_accepted;
            case 3:
                return R.string.mainten_assigned;
            case 4:
                return R.string.mainten_start;         
        }
        
        return R.string.unknow;
    }
    
    public static int getMaintenanceStatusRes(int stat)
    {
    	switch(stat)
    	{
        	case -3:
        		return R.string.mainten_status_refuse;
        	case -2:
        		return R.string.mainten_status_cancel;
    		case -1:
    			return R.string.mainten_status_evaluation;
    		case 0:
        	case 5:
        		return R.string.mainten_status_finish;
        	case 1:
        		return R.string.mainten_status_create;
        	case 2:
        		return R.string.mainten_status_accepted;
        	case 3:
        		return R.string.mainten_status_assigned;
        	case 4:
        		return R.string.mainten_status_start;
        	}
    	
    	return R.string.unknow;
    }
}
