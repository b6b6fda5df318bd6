/*
 * A fragment that adds no members or overrides of its own to BaseFragment.
 */
package com.evvalin.mobilecleaner.fragment;

import com.evvalin.mobilecleaner.base.BaseFragment;

public class ScreenNoneFragment extends BaseFragment {
}
