/*
 * Parallel arrays for the main screen's tabs: the id at each index of tabIds goes with the
 * fragment class at the same index of tabClasses.
 */
package com.tq.shequ;

import com.tq.shequ.home.MainFragment;
import com.tq.shequ.home.MessageFragment;
import com.tq.shequ.home.PersonalFragment;

public  class TabConfig{
      public final static  String[] tabIds = {"tab_main","tab_message", "tab_personal"};
      public final static Class[] tabClasses = {MainFragment.class,
		      MessageFragment.class,
        PersonalFragment.class };
}
