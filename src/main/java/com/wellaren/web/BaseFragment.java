package com.wellaren.web;

import android.support.v4.app.Fragment;

/**
 * Base of the module screens that MainActivity hosts.
 */
public abstract class BaseFragment extends Fragment {
}
