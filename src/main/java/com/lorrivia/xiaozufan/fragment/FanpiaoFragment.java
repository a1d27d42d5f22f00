/*
 * An empty fragment subclass that adds no members.
 */
package com.lorrivia.xiaozufan.fragment;

import android.support.v4.app.Fragment;

public class FanpiaoFragment extends Fragment {
}
