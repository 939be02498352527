/*
 * Shows and hides one waiting dialog for a fragment. The dialog is built on the first show and
 * dropped on hide, so the next show builds a fresh one; a repeated show keeps the first text.
 */
package com.example.administrator.feituapp.fragments;

import android.support.v4.app.Fragment;

import com.example.administrator.feituapp.widget.WaitProgressBar;

/**
 * Fragment基类：和BaseActivity一样提供加载等待框。
 */
public class BaseFragment extends Fragment {
    protected WaitProgressBar waitProgress;

    public void showProgressBar(String text) {
        if (waitProgress == null) {
            waitProgress = new WaitProgressBar(getActivity(), text);
            waitProgress.show();
        } else {
            waitProgress.show();
        }
    }

    public void hideProgressBar(int showCompleted) {
        if (waitProgress != null) {
            waitProgress.dismiss(showCompleted);
            waitProgress = null;
        }
    }
}
