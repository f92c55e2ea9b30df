package com.synoria.taxi.fragments;

import android.support.v4.app.Fragment;

public class SinglePriceFragment extends Fragment {
}
