/*
 * Shows long-duration toasts on the given context, with one fixed message for failed server
 * connections.
 */
package com.obbedor.onlineshop.helper;

import android.content.Context;
import android.widget.Toast;

public class ShowToast {

    Context context;

    public ShowToast(Context context) {
        this.context = context;
    }

    public void Toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the same long toast as Toast, with fixed text.
     */
    public void ToastError() {
        Toast("Gagal terhubung ke server. Coba lagi nanti.");
    }
}
