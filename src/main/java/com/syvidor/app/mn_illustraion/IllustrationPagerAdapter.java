/*
 * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed. Each page builds a
 * full-size ImageView in code, with no layout file.
 */
package com.syvidor.app.mn_illustraion;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.syvidor.app.R;

/**
 * The three pages of the intro (Ced_Illustraion moves its dots over pages 0 to 2). Each page shows
 * the app's picture.
 */
public class IllustrationPagerAdapter extends FragmentPagerAdapter {
    /**
     * Sets how many pages can be swiped, so it must match the dots the intro screen moves.
     */
    static final int PAGE_COUNT = 3;

    public IllustrationPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        // The position is not read, so all three pages are identical.
        return new IllustrationPage();
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    public static class IllustrationPage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView image = new ImageView(inflater.getContext());
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // CENTER_INSIDE only shrinks the picture, never enlarges it, and keeps its aspect
            // ratio.
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            image.setImageResource(R.mipmap.ic_launcher);
            return image;
        }
    }
}
