package com.solrotro.fragment;

import android.app.Fragment;

/**
 * HomeFragment 的基类
 */
public class BaseFragment extends Fragment {
}
