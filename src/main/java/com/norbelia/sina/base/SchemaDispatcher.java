/*
 * Turns a URI into an in-app action chosen by its "type" query parameter. "1" builds a
 * CustomDialog from the "title" and "dest" parameters, while "2" starts the activity named by the
 * last path segment and copies a fixed set of query parameters into it as string extras. Any other
 * type does nothing, and any exception is printed and swallowed.
 */
package com.norbelia.sina.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.norbelia.sina.CustomDialog;
import com.norbelia.sina.update.dialog.DialogActionListener;

public class SchemaDispatcher {

    private static final String TAG = "SchemaDispatcher";
    public static final String TYPE_SYSMESSAGE = "sysmessage";
    public static final String TYPE_FUNCMESSAGE = "funcmessage";

    public static final String SCHEME_SHARE = "share://";

    private Context context;

    public SchemaDispatcher(Context context) {
        this.context = context;
    }

    public void dispatch(Uri uri) {
        try {
            Log.e(TAG, "dispatchRequest: " + uri.getQueryParameter("dest"));
            if ("1".equals(uri.getQueryParameter("type"))) {
                new CustomDialog(context, uri.getQueryParameter("title"), uri.getQueryParameter("dest"), "知道了", "", new DialogActionListener() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else if ("2".equals(uri.getQueryParameter("type"))) {
                // The last path segment must be a fully qualified class name; if Class.forName
                // cannot find it, the ClassNotFoundException ends in the catch below and nothing
                // starts.
                Class clz = Class.forName(uri.getLastPathSegment());
                Intent intent = new Intent(context, clz);
                // A parameter missing from the URI is put as a null extra, because
                // getQueryParameter returns null for it.
                intent.putExtra("url", uri.getQueryParameter("url"));
                intent.putExtra("title", uri.getQueryParameter("title"));
                intent.putExtra("price", uri.getQueryParameter("price"));
                intent.putExtra("cid", uri.getQueryParameter("cid"));
                intent.putExtra("imgurl", uri.getQueryParameter("imgurl"));
                intent.putExtra("shareurl", uri.getQueryParameter("shareurl"));
                intent.putExtra("url1", uri.getQueryParameter("url1"));
                intent.putExtra("desc", uri.getQueryParameter("desc"));
                intent.putExtra("tab_index", uri.getQueryParameter("tab_index"));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
