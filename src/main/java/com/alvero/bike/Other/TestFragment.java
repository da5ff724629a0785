/*
 * Creates each page through newInstance, which stores the image URL in the fragment's arguments.
 * onCreateView then builds a plain ImageView in code and loads that URL into it through
 * ImageLoader.
 */
package com.alvero.bike.Other;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page of an image pager: the picture at its URL, full size.
 */
public final class TestFragment extends Fragment {

    private static final String KEY_IMAGE = "TestFragment:image";

    public static TestFragment newInstance(String imageUrl, Activity act) {
        TestFragment fragment = new TestFragment();
        Bundle args = new Bundle();
        // Kept in the arguments rather than in a field, so the framework hands the URL back when
        // it recreates the fragment.
        args.putString(KEY_IMAGE, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code, with no layout file, and it fills the page through MATCH_PARENT.
        ImageView image = new ImageView(getActivity());
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The whole picture stays visible with its aspect ratio kept, centred with empty bands on
        // the spare sides.
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        new ImageLoader(getActivity()).DisplayImage(getArguments().getString(KEY_IMAGE), image);
        return image;
    }
}
