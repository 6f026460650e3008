/*
 * Reports the outcome of a share with toasts. a(Object) shows a short success toast, a(d) shows a
 * long failure toast that includes the error's b value, and a() does nothing.
 */
package com.calvanix.mmirror;

import android.widget.Toast;

import com.tencent.tauth.b;

class QqShareListener implements b {
    final AlbumActivity albumActivity;

    QqShareListener(AlbumActivity albumActivity) {
        this.albumActivity = albumActivity;
    }

    @Override
    public void a() {

    }

    @Override
    public void a(com.tencent.tauth.d uiError) {
        Toast.makeText(this.albumActivity, String.format("分享到QQ空间失败：%s", uiError.b), Toast.LENGTH_LONG).show();
    }

    @Override
    public void a(Object response) {
        Toast.makeText(this.albumActivity, String.format("已分享到QQ空间"), Toast.LENGTH_SHORT).show();
    }
}
