package com.android.reptime.services;

import android.inputmethodservice.InputMethodService;
import android.util.Log;

/**
 * Input method service that always shows its input view.
 */
public class MyInputMethodService extends InputMethodService {

    /**
     * Returning true keeps the input view shown whatever the default evaluation would decide.
     */
    @Override
    public boolean onEvaluateInputViewShown() {
        Log.i("onEvaluateInputViewShow", "onEvaluateInputViewShown");
        return true;
    }

}
