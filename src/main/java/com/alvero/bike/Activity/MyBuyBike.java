/*
 * Fragment that only inflates the mybuybike layout and has no logic of its own.
 */
package com.alvero.bike.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvero.bike.R;

public class MyBuyBike extends Fragment {

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them.
	 */
	public MyBuyBike() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mybuybike, container,
				false);
	}

}
