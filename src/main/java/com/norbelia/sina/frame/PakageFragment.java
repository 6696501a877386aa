/*
 * Shows a tabbed, pull-to-refresh list of articles from a server and checks whether a newer app
 * edition exists. Once the activity exists, it subscribes to ShareEventTwo, loads the categories
 * (which then build the tabs through setupTabs), requests page 1 of the list, and runs the edition
 * check unless AppState.updateIgnored is set. Tab picks, popup picks and refresh gestures all
 * change the shared categoryId and page fields and then call loadArticleList, which fills
 * contentItems, the list that contentAdapter also displays. Each request signs its parameters with
 * AppState.hmacMd5Hex over the uppercased concatenation of every name and value. Item taps open
 * BrowserActivity with the tapped item's fields.
 */
package com.norbelia.sina.frame;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.tencent.mm.sdk.platformtools.MMApplicationContext;
import com.norbelia.sina.R;
import com.norbelia.sina.activity.BrowserActivity;
import com.norbelia.sina.adapter.ContentListAdapter;
import com.norbelia.sina.base.BaseActivity;
import com.norbelia.sina.base.BaseFragment;
import com.norbelia.sina.util.AppState;
import com.norbelia.sina.util.PrefHelper;
import com.norbelia.sina.common.SpacingItemDecoration;
import com.norbelia.sina.event.EventBus;
import com.norbelia.sina.event.Events;
import com.norbelia.sina.http.ArtIndexResult;
import com.norbelia.sina.http.ContentListResult;
import com.norbelia.sina.http.HelperVersionResult;
import com.norbelia.sina.update.util.AppVersionUtils;
import com.norbelia.sina.update.util.DensityUtils;
import com.norbelia.sina.view.TabPopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Acts as the click listener for add_more and home_title_iv, and as the item click and long-click
 * listener for contentAdapter.
 */
public class PakageFragment extends BaseFragment implements View.OnClickListener,ContentListAdapter.OnItemClickListener,ContentListAdapter.OnItemLongClickListener {

    private static final String TAG = "PakageFragment";
    List<Fragment> fragments;
    Fragment currentFragment;


    List<String> tabTitles;

    /**
     * Null until loadCategories succeeds, and setupTabs and showPopupMenu both check for that.
     * After loading, entry 0 is the added id 0 category, so tab and popup position i maps to
     * getData().get(i).
     */
    ArtIndexResult categoryResult;

    private ImageView backImage;
    private TabLayout tabLayout;
    private ImageView addMoreImage;
    private RelativeLayout titleLayout;
    private ImageView homeTitleImage;
    private LinearLayout viewLayout;
    private LinearLayout headerLayout;
    private TabPopupWindow tabPopup;


    private RecyclerView contentList;
    private ContentListAdapter contentAdapter;
    /**
     * The same list instance is handed to contentAdapter, so it is changed in place and followed
     * by notifyDataSetChanged. Item click positions index into it.
     */
    private ArrayList<ContentListResult.ContentListBean> contentItems;
    /**
     * Set only by scrollToPosition, when the target lies below the visible range.
     */
    private boolean scrollPending;
    /**
     * Sent as "cid". It starts at 0, which matches the id given to the inserted first category, so
     * the first request before any tab is picked asks for that category.
     */
    private int categoryId;
    private SwipyRefreshLayout swipeRefresh;
    /**
     * The page number starts at 1. A TOP refresh and every category change reset it to 1, a BOTTOM
     * refresh raises it before the request, and a failed append lowers it again.
     */
    private int page = 1;
    /**
     * Last position received through ShareEventTwo. When it is 1, setupTabs restores the saved tab
     * index instead of tab 0.
     */
    private int eventIndex=0;
    /**
     * Holds the last successful edition response; the update dialog's OK button reads its link URL
     * from here.
     */
    private HelperVersionResult versionResult;

    int tabIndex = 0;

    /**
     * Inflated once and kept, so views and list state survive when onCreateView is called again.
     */
    private View rootView = null;
    /**
     * Filled from the "info" field of the edition check. The dialog turns each literal backslash-n
     * sequence into a real line break.
     */
    private String updateMessage = "";

    /**
     * Runs after onCreateView, so initViews has already set the view fields that bindListeners
     * uses. The category and list requests start together, so the first list request goes out with
     * categoryId 0 before any tab exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroy; from here on, onEvent receives ShareEventTwo
        // posts.
        EventBus.getDefault().register(PakageFragment.this, Events.ShareEventTwo.class);
        bindListeners();
        loadCategories();
        loadArticleList(true);
        if (!AppState.updateIgnored) {
            clearApkUrlAndCheck();
        }


    }

    /**
     * The cached rootView may still be attached to the container of an earlier view. A View can
     * have only one parent, so it is detached before being returned; otherwise adding it again
     * would throw IllegalStateException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null) {
            // Inflated without a parent, so layout params from the container are not applied to
            // the root.
            rootView = inflater.inflate(R.layout.fragment_pakage, null);
            initViews(rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }


        return rootView;
    }

    /**
     * Clears the stored "APKURL" before each check; only the OK button of the resulting update
     * dialog stores a link again.
     */
    private void clearApkUrlAndCheck() {
        PrefHelper.put(getActivity(), "APKURL", "");
        checkEdition();
    }

    /**
     * Posts the installed versionCode and the platform, plus a signature. For example, versionCode
     * 7 gives the string "edition7platformandroid", which is uppercased to
     * "EDITION7PLATFORMANDROID" before hashing. Only status 200 with is_update 1 leads to a
     * dialog, and mustdownload 1 makes it the forced kind.
     */
    private void checkEdition() {
        showLoading(true);
        Map<String, String> param = new HashMap<>();
        param.put("edition", AppVersionUtils.getPackageInfo(getActivity()).versionCode + "");
        // The signature string repeats each parameter name and value in the same order as they are
        // put into the map.
        String signText = "edition" + AppVersionUtils.getPackageInfo(getActivity()).versionCode;
        param.put("platform", "android");
        signText = signText + "platformandroid";
        param.put("sign", AppState.hmacMd5Hex(signText.toUpperCase(), "YOUR_SIGN_SECRET"));
        Log.e(TAG, "mytest升级");
        // hideLoading is called in each outcome callback and again in onFinished, so the loading
        // indicator is hidden whatever path the request takes.
        AppState.postForm("http://api.service.example/check_edition.php", param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "mytest主包版本" + result.toString());
                // 页面已离开, 没有界面可以弹出更新框
                if (getActivity() == null) {
                    return;
                }
                try {
                    // A reply that is not valid JSON, or that lacks "status" or "info", throws
                    // JSONException; it is only logged, and nothing is shown.
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    // Stored before the status test, so even a non-200 reply replaces the message
                    // text.
                    updateMessage = jsonObject.getString("info");

                    if (200 == status) {
                        versionResult = JSON.parseObject(result, HelperVersionResult.class);
                        // Any is_update value other than 1 ends the check silently.
                        if (versionResult.getIs_update() == 1) {//更新
                            if (versionResult.getMustdownload() == 1) {//强制更新
                                showUpdateDialog(1);


                            } else {
                                if (!AppState.updateIgnored) {
                                    showUpdateDialog(0);

                                } else {
                                    // Reached only if updateIgnored became true while the request
                                    // was in flight; setupTabs returns at once if categories are
                                    // not loaded yet.
                                    setupTabs();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e("mytest", "result error:" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }

        });
    }

    /**
     * type 1 is a forced update and type 0 an optional one. The dialog cannot be dismissed by
     * touching outside it, so the user must press one of its two buttons.
     */
    private void showUpdateDialog(final int type) {
        View view=LayoutInflater.from(getActivity()).inflate(R.layout.layout_circle_dialog, null);
        TextView tv_title_msg= (TextView) view.findViewById(R.id.title_tv);
        tv_title_msg.setText(updateMessage.replace("\\n","\n"));
        Button ok_btn= (Button) view.findViewById(R.id.draft_ok);
        Button cancel_btn= (Button) view.findViewById(R.id.draft_cancel);
        final Dialog dialog_Update=new Dialog(getActivity(),R.style.MyDialog);
        dialog_Update.setCanceledOnTouchOutside(false);

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "005");
                // Both branches store the link under "APKURL" for startDownload and close the
                // dialog; only the forced branch also rebuilds the tabs.
                if (type==1) {
                    PrefHelper.put(getActivity(), "APKURL", versionResult.getLinkurl());

                    startDownload();
                    setupTabs();

                    dialog_Update.dismiss();

                } else {
                    PrefHelper.put(getActivity(), "APKURL", versionResult.getLinkurl());
                    startDownload();
                    dialog_Update.dismiss();
                }
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining a forced update ends the process.
                if (type==1) {
                    dialog_Update.dismiss();
                    System.exit(0);
                    ActivityManager mActivityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                    mActivityManager.killBackgroundProcesses(MMApplicationContext.getPackageName());
                } else {
                    // Declining an optional update sets the process-wide flag, so later tab
                    // switches, popup picks, clicks and refresh events all skip the edition check.
                    AppState.updateIgnored = true;
                    setupTabs();
                    dialog_Update.dismiss();
                }
            }
        });
        dialog_Update.setContentView(view);
        dialog_Update.show();
        Display d = getActivity().getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高

        // The size is applied after show. The width is 85% of the screen, for example 1080 px
        // gives 918 px, and the height is fixed at 179 dp converted to pixels.
        dialog_Update.getWindow().setLayout((int) (d.getWidth() * 0.85),DensityUtils.dpToPx(getActivity(),179));

    }

    /**
     * Called once, from the first onCreateView. It wires the adapter to the shared contentItems
     * list and sets up the refresh directions.
     */
    private void initViews(View view) {
        addMoreImage = (ImageView) view.findViewById(R.id.add_more);
        backImage = (ImageView) view.findViewById(R.id.back_iv);
        viewLayout = (LinearLayout) view.findViewById(R.id.view_ll);
        tabLayout = (TabLayout) view.findViewById(R.id.list_tab);
        contentList = (RecyclerView) view.findViewById(R.id.content_list);
        swipeRefresh = (SwipyRefreshLayout) view.findViewById(R.id.swipe_refresh);
        titleLayout = (RelativeLayout) view.findViewById(R.id.tl_title);
        homeTitleImage = (ImageView) view.findViewById(R.id.home_title_iv);
        contentItems = new ArrayList<>();
        contentAdapter = new ContentListAdapter(contentItems, getActivity());
        contentList.setAdapter(contentAdapter);
        contentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        contentList.addItemDecoration(new SpacingItemDecoration(getActivity(), R.dimen.dp1));
        swipeRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // TOP replaces the list with page 1. BOTTOM asks for the next page and appends it;
                // if that request fails, onError in loadArticleList steps page back.
                switch (direction) {
                    case TOP:
                        page = 1;
                        loadArticleList(true);
                        break;
                    case BOTTOM:
                        page++;
                        loadArticleList(false);
                        break;
                    default:
                        break;
                }
            }
        });

        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        contentAdapter.setOnItemClickListener(this);
        contentAdapter.setOnItemLongClickListener(this);


    }

    /**
     * Needs initViews to have run first; onActivityCreated keeps that order.
     */
    private void bindListeners() {
        addMoreImage.setOnClickListener(this);
        homeTitleImage.setOnClickListener(this);


        // On each finger lift on the list, it calls scrollDownToItem with a third of the screen
        // height, for example 640 px on a 1920 px tall screen. Returning false lets the
        // RecyclerView still handle the touch itself.
        contentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    scrollDownToItem(4, dm.heightPixels / 3);
                }
                return false;
            }
        });





    }

    /**
     * Signs the uid, as in "user_id" plus the uid, uppercased. On status 200 it adds a synthetic
     * first category with id 0 and builds the tabs; any other status shows the server's "info"
     * text as a toast.
     */
    private void loadCategories() {
        showLoading(true);
        Map<String, String> param = new HashMap<>();
        param.put("user_id", PrefHelper.getString(getActivity(), "uid"));
        String signText = "user_id" + PrefHelper.getString(getActivity(), "uid");
        param.put("sign", AppState.hmacMd5Hex(signText.toUpperCase(), "YOUR_SIGN_SECRET"));
        AppState.postForm("http://api.service.example/article_category.php", param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e("mytest", "分类信息的结果" + result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("info");
                    if (200 == status) {
                        categoryResult = JSON.parseObject(result, ArtIndexResult.class);
                        ArtIndexResult.DataBean dataBean = new ArtIndexResult.DataBean();
                        dataBean.setName("热门推荐");
                        dataBean.setId(0);
                        // Inserting at index 0 shifts every server category up by one position,
                        // which keeps the tab positions and the data indices aligned.
                        categoryResult.getData().add(0, dataBean);
                        setupTabs();
                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.e("mytest", "result error:" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }

        });
    }

    /**
     * May run several times: after the categories load, and from the update dialog paths. Tabs are
     * added only while the layout has none, so repeated calls do not add duplicates.
     */
    private void setupTabs() {
        // 分类还没返回时, 等它返回后再由 loadCategories 建立标签
        if (categoryResult == null) {
            return;
        }
        Log.e("mytest", "artIndexResult: " + categoryResult.toString());


        if (tabLayout.getTabCount() == 0) {
            for (int index = 0; index < categoryResult.getData().size(); index++) {
                TabLayout.Tab tab = tabLayout.newTab().setText(categoryResult.getData().get(index).getName());
                tabLayout.addTab(tab);
            }
        }

        // Replaces any listener set by an earlier call, so each call leaves exactly one active
        // listener.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (!AppState.updateIgnored) {
                    clearApkUrlAndCheck();
                }
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.yellow));

                // The tab position indexes straight into the data, because the tabs were added in
                // data order.
                categoryId = categoryResult.getData().get(tab.getPosition()).getId();
                MobclickAgent.onEvent(getActivity(), categoryId + "");
                // Saved so that a later setupTabs call with eventIndex 1 can return to this tab.
                PrefHelper.put(getActivity(), "tab_index", tab.getPosition());
                Log.e("PakageFragment", "click: tab index: " + PrefHelper.getInt(getActivity(), "tab_index"));
                Log.e("mytest", "tab页点击的 " + categoryId);
                page = 1;
                loadArticleList(true);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.yellow));
                tabLayout.setTabTextColors(getResources().getColor(R.color.gray), getResources().getColor(R.color.black));

            }
        });

        // setScrollPosition only moves the indicator and the highlighted text; it does not select
        // the tab. No tab-selected callback and no list request follows, only categoryId changes.
        // The saved index must be below the number of categories.
        if (eventIndex == 1) {
            int index = PrefHelper.getInt(getActivity(), "tab_index");
            Log.e("PakageFragment", "onEvent: index : " + index);
            tabLayout.setScrollPosition(index, 0f, true);
            categoryId = categoryResult.getData().get(index).getId();
        } else {
            tabLayout.setScrollPosition(0, 0f, true);
            categoryId = categoryResult.getData().get(0).getId();
        }

    }

    /**
     * Does nothing until the categories have loaded. The popup is created on first use and reused;
     * its data and click listener are set again on every opening.
     */
    private void showPopupMenu(View view) {
        if (categoryResult != null) {
            if (tabPopup == null) {
                tabPopup = new TabPopupWindow(getActivity());
            }
            tabPopup.setData(categoryResult.getData())
                    .setOnItemClickListener(new TabPopupWindow.OnPopupItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            Log.e("mytest", "点击弹出滚到第 +  " + position);
                            if (!AppState.updateIgnored) {
                                clearApkUrlAndCheck();
                            }
                            tabLayout.setScrollPosition(position, 0f, true);
                            PrefHelper.put(getActivity(), "tab_index", position);
                            Log.e("PakageFragment", "onItemClick: tab index: " + PrefHelper.getInt(getActivity(), "tab_index"));

                            categoryId = categoryResult.getData().get(position).getId();
                            MobclickAgent.onEvent(getActivity(), categoryId + "");
                            page = 1;
                            loadArticleList(true);
                        }

                        @Override
                        public void onCancel() {

                        }
                    })
                    .setFocus(false)
                    .show(view, 0, 3)
            ;

        }
    }

    /**
     * add_more opens the category popup anchored to the title bar. home_title_iv sends a broadcast
     * with the action "com.norbelia.mychangetab" and the extra "position" set to the string "1".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_more:
                MobclickAgent.onEvent(getActivity(), "008");
                if (!AppState.updateIgnored) {
                    clearApkUrlAndCheck();
                }

                showPopupMenu(titleLayout);
                break;
            case R.id.home_title_iv://切换到首页
                if (!AppState.updateIgnored) {
                    clearApkUrlAndCheck();
                }
                MobclickAgent.onEvent(getActivity(), "007");
                Intent intent = new Intent("com.norbelia.mychangetab");
                intent.putExtra("position", "1");
                getActivity().sendBroadcast(intent);
                break;
        }
    }

    /**
     * Passes the result on to UMShareAPI so that share flows started from this screen can deliver
     * their callbacks.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG,"mytest onActivityResult: "+requestCode+" resultCode: "+resultCode);
        UMShareAPI.get(getActivity()).onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Writes the bitmap as a PNG file named after the current time in milliseconds, in the
     * external storage root. For PNG the quality value 90 has no effect. IO errors are printed,
     * and the same File object is still returned.
     */
    public File saveBitmapToFile(Bitmap bitmap) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File fl = new File(path);
        File file = new File(fl, System.currentTimeMillis() + ".png");
        if(!fl.exists()) {
            fl.mkdirs();
        }
        try {
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Returns true exactly when PackageManager finds the package; a NameNotFoundException leaves
     * info null and gives false.
     */
    @Override
    protected boolean isPackageInstalled(String packageName) {
        PackageManager pm = getActivity().getPackageManager();
        PackageInfo info = null;

        try {
            info = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Page and session timing for MobclickAgent begin here and end in onPause; the two methods
     * must stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("PakageFragment", "start onResume~~~");
        MobclickAgent.onPageStart("PakageFragment");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PakageFragment");
        MobclickAgent.onPause(getActivity());
    }

    /**
     * Posts cid, page, user_id and version, signed in that order. For example, cid 3, page 2, uid
     * "u1" and version 7 give "cid3page2user_idu1version7", which is uppercased before hashing.
     * With clear true the reply replaces the list; with clear false it is appended.
     */
    public void loadArticleList(final boolean clear) {
        showLoading(true);
        Map<String, String> param = new HashMap<>();
        param.put("cid", categoryId + "");
        String signText = "cid" + categoryId;
        param.put("page", page + "");
        signText = signText + "page" + page;
        param.put("user_id", PrefHelper.getString(getActivity(), "uid"));
        signText = signText + "user_id" + PrefHelper.getString(getActivity(), "uid");
        param.put("version", AppVersionUtils.getPackageInfo(getActivity()).versionCode + "");
        signText = signText + "version" + AppVersionUtils.getPackageInfo(getActivity()).versionCode;
        param.put("sign", AppState.hmacMd5Hex(signText.toUpperCase(), "YOUR_SIGN_SECRET"));
        Log.e("mytest", "请求列表的param cid   " + categoryId + "   page   " + page);
        AppState.postForm("http://api.service.example/article_list.php", param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e("mytest", "列表的数据看这个！    "+result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("info");
                    if (200 == status) {
                        ContentListResult listResult = JSON.parseObject(result, ContentListResult.class);
                        // The list is scrolled to the top and emptied before the new items are
                        // added, so a refresh never shows the previous category's rows.
                        if (clear) {
                            contentList.scrollToPosition(0);
                            contentItems.clear();
                        }
                        contentItems.addAll(listResult.data);
                        contentAdapter.notifyDataSetChanged();

                        // On page 1 the list shows from the top. On later pages it jumps back to
                        // the end of the previous page and stacks from the end.
                        if (page == 1) {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) contentList.getLayoutManager();
                            layoutManager.scrollToPositionWithOffset(0, 0);
                            layoutManager.setStackFromEnd(false);
                        } else {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) contentList.getLayoutManager();
                            // Keep the last items of the previous page (10 per page) in view
                            int position = (page - 1) * 10 - 4;
                            Log.e("PakageFragment", "position: " + position + "  page:" + page);
                            layoutManager.scrollToPositionWithOffset(position, 0);
                            layoutManager.setStackFromEnd(true);
                        }
                    } else {
                        // A non-200 status leaves contentItems unchanged and shows the server's
                        // "info" text.
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                    // Stops the refresh spinner in both the success and the non-200 case; the
                    // catch block and onError stop it too.
                    swipeRefresh.setRefreshing(false);
                } catch (JSONException e) {
                    hideLoading();
                    Log.e("mytest", "result error:" + e.toString());
                    swipeRefresh.setRefreshing(false);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                // 这一页没拿到, 下次上拉仍请求它
                if (!clear) {
                    page--;
                }
                swipeRefresh.setRefreshing(false);
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }

        });
    }

    /**
     * result is the row position as a decimal string, parsed into an index into contentItems. A
     * value that is not numeric throws NumberFormatException, and one past the end throws
     * IndexOutOfBoundsException. Category 22 sends analytics event "100"; every other category
     * sends "009".
     */
    @Override
    public void onItemClick(View view, String result) {
        Log.e("mytest","点击的"+result+"条");
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        Log.e("mytest", "detail url:" + contentItems.get(Integer.parseInt(result)).url);
        intent.putExtra("url", contentItems.get(Integer.parseInt(result)).url);
        intent.putExtra("title", contentItems.get(Integer.parseInt(result)).title);
        intent.putExtra("price", contentItems.get(Integer.parseInt(result)).price);
        intent.putExtra("cid", categoryId + "");
        intent.putExtra("tab_index", "0");
        if (categoryId == 22){
            MobclickAgent.onEvent(getActivity(), "100");
        } else {
            MobclickAgent.onEvent(getActivity(), "009");
        }
        String share_url;
        // For versionCode 6 or lower, the share URL is the item's share_url followed by its path
        // and a "str" query holding a Base64-encoded uid string.
        if (AppVersionUtils.getPackageInfo(getActivity()).versionCode > 6) {
            share_url = contentItems.get(Integer.parseInt(result)).share_url;
        } else {
            String str = "str=" + BaseActivity.encodeBase64(PrefHelper.getString(getActivity(), "uid") + ":YOUR_SHARE_SECRET");
            share_url = contentItems.get(Integer.parseInt(result)).share_url + contentItems.get(Integer.parseInt(result)).path + "?" + str;
        }
        Log.e("PakageFragment", "mytestcontent"+result+"条path: " + share_url);
        intent.putExtra("id", contentItems.get(Integer.parseInt(result)).id+"");
        intent.putExtra("desc", contentItems.get(Integer.parseInt(result)).description);
        intent.putExtra("imgurl", contentItems.get(Integer.parseInt(result)).thumb);
        intent.putExtra("shareurl", contentItems.get(Integer.parseInt(result)).share_url);
        intent.putExtra("url1", contentItems.get(Integer.parseInt(result)).url1);
        Log.e("PakageFragment","mytest share:title:  url: shareurl: url1:"+ contentItems.get(Integer.parseInt(result)).title +contentItems.get(Integer.parseInt(result)).url+contentItems.get(Integer.parseInt(result)).share_url+contentItems.get(Integer.parseInt(result)).url1);
        startActivity(intent);
    }

    /**
     * The distance is the last visible position times deltaY. For example, last visible position 5
     * with deltaY 640 gives a 3200 px smooth scroll. Earlier scroll listeners are cleared first,
     * and the new one removes itself once the last visible position equals position + 1.
     */
    public void scrollDownToItem(final int position, int deltaY) {

        final LinearLayoutManager layoutManager = (LinearLayoutManager) contentList.getLayoutManager();
        int scrollBy = layoutManager.findLastVisibleItemPosition() * deltaY;
        contentList.clearOnScrollListeners();
        contentList.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        if (layoutManager.findLastVisibleItemPosition() == position + 1) {
                            contentList.smoothScrollBy(0, 0);
                            contentList.removeOnScrollListener(this);   // Remove scroll listener
                        }
                    }
                }
        );
        contentList.smoothScrollBy(0, scrollBy);
    }

    /**
     * There are three cases. A target at or above the first visible row is brought in with
     * scrollToPosition. A visible target is scrolled by its child's top offset so that it lands at
     * the top: with first 3 and target 5, that is child index 2. A target below the last visible
     * row is jumped to, and scrollPending is set.
     */
    private void scrollToPosition(int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) contentList.getLayoutManager();
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (position <= firstItem) {
            contentList.scrollToPosition(position);
        } else if (position <= lastItem) {
            int top = contentList.getChildAt(position - firstItem).getTop();
            contentList.scrollBy(0, top);
        } else {
            contentList.scrollToPosition(position);
            scrollPending= true;
        }
    }

    /**
     * Computes the distance the same way as scrollDownToItem, but keeps existing scroll listeners.
     * The added listener removes itself once the first visible position equals position + 1.
     */
    public void scrollUpToItem(final int position, int deltaY) {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) contentList.getLayoutManager();
        int scrollBy = layoutManager.findLastVisibleItemPosition() * deltaY;
        contentList.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        if (layoutManager.findFirstVisibleItemPosition() == position + 1) {
                            contentList.smoothScrollBy(0, 0);
                            contentList.removeOnScrollListener(this);   // Remove scroll listener
                        }
                    }
                }
        );
        contentList.smoothScrollBy(-scrollBy, -3000);
    }

    /**
     * Opens the same browser screen as a tap, but first runs the edition check when updates are
     * not ignored. It sends no "cid" extra and no analytics event.
     */
    @Override
    public void onItemLongClick(View view, String result) {
        Log.e("mytest","点击的"+result+"条");
        if (!AppState.updateIgnored) {
            clearApkUrlAndCheck();
        }
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        Log.e("mytest", "detail url:" + contentItems.get(Integer.parseInt(result)).url);
        intent.putExtra("url", contentItems.get(Integer.parseInt(result)).url);
        intent.putExtra("title", contentItems.get(Integer.parseInt(result)).title);
        intent.putExtra("price", contentItems.get(Integer.parseInt(result)).price);
        String share_url;
        if (AppVersionUtils.getPackageInfo(getActivity()).versionCode > 6) {
            share_url = contentItems.get(Integer.parseInt(result)).share_url;
        } else {
            String str = "str=" + BaseActivity.encodeBase64(PrefHelper.getString(getActivity(), "uid") + ":YOUR_SHARE_SECRET");
            share_url = contentItems.get(Integer.parseInt(result)).share_url + contentItems.get(Integer.parseInt(result)).path + "?" + str;
        }
        Log.e("PakageFragment", "mytestcontent"+result+"条path: " + share_url);
        intent.putExtra("id", contentItems.get(Integer.parseInt(result)).id+"");
        intent.putExtra("desc", contentItems.get(Integer.parseInt(result)).description);
        intent.putExtra("imgurl", contentItems.get(Integer.parseInt(result)).thumb);
        intent.putExtra("shareurl", contentItems.get(Integer.parseInt(result)).share_url);
        intent.putExtra("url1", contentItems.get(Integer.parseInt(result)).url1);
        intent.putExtra("tab_index", "0");
        Log.e("PakageFragment","mytest:title:"+ contentItems.get(Integer.parseInt(result)).title);
        startActivity(intent);
    }

    /**
     * Undoes the registration made in onActivityCreated, so events stop reaching this fragment
     * once it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(PakageFragment.this, new Class[]{Events.ShareEventTwo.class});
    }


    /**
     * Position 0 reloads the categories, reloads the list with the current categoryId and page,
     * and re-checks the edition. Any other position is only stored, and it takes effect the next
     * time setupTabs runs.
     */
    public void onEvent(Events.ShareEventTwo event) {
        Log.e("PakageFragment", "onEvent: event index : " + event.getPosition());
        eventIndex = event.getPosition();
        if (eventIndex == 0) {
            loadCategories();
            loadArticleList(true);
            if (!AppState.updateIgnored) {
                clearApkUrlAndCheck();
            }
            Log.e("PakageFragment", "刷新数据");

        }
    }
}
