/*
 * Base fragment whose onDestroyView only delegates to the framework Fragment.
 */
package com.zalrano.hydrocoach.ui;

import android.app.Fragment;

public class BaseFragment extends Fragment{
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
	}
}
