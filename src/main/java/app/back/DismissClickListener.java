package app.back;

import android.content.DialogInterface;

import jp.velvoto.android.LockScreen;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int mode = LockScreen.MODE_NONE;
        dialog.dismiss();
    }
}
