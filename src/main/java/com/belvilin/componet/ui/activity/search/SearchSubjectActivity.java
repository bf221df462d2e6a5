/*
 * Runs a course search screen in which each query is saved to a local history table and sent to
 * SearchServiceImpl, whose results fill a four-column grid. Two lists back the UI: vipClassModels
 * for the grid, and searchInfomations for the history ListView, which is reloaded from greenDAO
 * (newest Dt first) at start, when the input gains focus and after history is cleared. The
 * keyboard action, the search button and a history row all run the same steps: hide the keyboard,
 * empty the grid, then call doInsertData, which records the query before loading results. Gaining
 * focus shows lRightPart and hides linear_record, and a search does the reverse.
 */
package com.belvilin.componet.ui.activity.search;

import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.garravex.pad.R;
import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.bean.SearchClassModel;
import com.belvilin.componet.adaper.SearchAdpter;
import com.belvilin.componet.adaper.SearchResultAdpter;
import com.belvilin.db.SearchInfomation;
import com.belvilin.db.SearchInfomationDao;
import com.belvilin.service.impl.SearchServiceImpl;
import com.belvilin.utils.ToastUtil;
import com.belvilin.widget.KeyboardLayout;
import com.belvilin.widget.XSDialog;
import com.belvilin.widget.decoration.SpacesItemDecoration;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the click listener for the back, clear, search and delete-history views, and
 * onClick picks the action by view id.
 */
public class SearchSubjectActivity extends XSBaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.ivBack)
    private ImageView ivBack;

    @ViewInject(id = R.id.evInput)
    private EditText evInput;

    @ViewInject(id = R.id.btn_search)
    Button btn_search;

    @ViewInject(id = R.id.recyclerView)
    private RecyclerView recyclerView;

    @ViewInject(id = R.id.listView)
    private ListView listView;

    @ViewInject(id = R.id.rootView)
    private KeyboardLayout rootView;

    @ViewInject(id = R.id.img_clear)
    private ImageView img_clear;

    @ViewInject(id = R.id.img_delete_record)
    private ImageView img_delete_record;

    @ViewInject(id = R.id.lRightPart)
    private LinearLayout lRightPart;

    @ViewInject(id = R.id.linear_record)
    private LinearLayout linear_record;

    private SearchResultAdpter searchResultAdpter;

    /**
     * Grid data, replaced in init by the service's list and handed to SearchResultAdpter; searches
     * clear it in place and then call notifyDataSetChanged.
     */
    private List<SearchClassModel> vipClassModels = new ArrayList<>();
    private SearchServiceImpl searchServiceImpl;
    private SearchAdpter searchAdpter;
    /**
     * History rows shown by searchAdpter; the code only changes them in place (clear, then
     * addAll), never by reassigning the field.
     */
    List<SearchInfomation> searchInfomations;

    @Override
    public int getContentViewLayoutResID() {
        return R.layout.activity_search;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, View rootView) {
        init();
    }


    private void init() {
        searchServiceImpl = new SearchServiceImpl();

        img_clear.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        img_delete_record.setOnClickListener(this);
        vipClassModels = searchServiceImpl.getVipClassModels();
        //初始化recyclerView
        searchResultAdpter = new SearchResultAdpter(this, vipClassModels);
        // Four result cards per row, with SpacesItemDecoration adding the DIMEN_24PX spacing.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacesItemDecoration(this, getResources().getDimensionPixelSize(R.dimen.DIMEN_24PX)));
        recyclerView.setAdapter(searchResultAdpter);


        // A copy: for no records greenDAO returns an immutable empty list, which is refilled below.
        searchInfomations = new ArrayList<>(getRecordData());
        searchAdpter = new SearchAdpter(this, searchInfomations);
        listView.setAdapter(searchAdpter);
        // Tapping a history entry reruns the search the same way the search button does, but uses
        // the stored name instead of the input text.
        searchAdpter.setOnItemClickListener(new SearchAdpter.onItemClickListener() {
            @Override
            public void onClick(int position, SearchInfomation model) {
                hiedSoftInput();
                vipClassModels.clear();
                searchResultAdpter.notifyDataSetChanged();
                doInsertData(model.getName());
            }
        });

        // The clear-history icon is shown only when at least one record exists.
        if (searchInfomations.size() > 0) {
            img_delete_record.setVisibility(View.VISIBLE);
        } else {
            img_delete_record.setVisibility(View.GONE);
        }

        //输入框的监听
        evInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon tracks whether the field holds any characters, spaces included.
                if (evInput.getText().toString().length() > 0) {
                    img_clear.setVisibility(View.VISIBLE);
                } else {
                    img_clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //键盘的回车
        evInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only IME_ACTION_SEARCH is consumed, even for blank input where just the toast
                // appears; any other action returns false and gets default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                /* 判空，自行处理 */
                    if (!evInput.getText().toString().trim().equals("")) {
                        hiedSoftInput();
                        vipClassModels.clear();
                        searchResultAdpter.notifyDataSetChanged();
                        doInsertData(evInput.getText().toString().trim());
                    } else {
                        ToastUtil.show(SearchSubjectActivity.this, "请输入你要搜索的内容");
                    }
                    handled = true;
                }
                return handled;
            }
        });

        evInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus does nothing here; regaining it reloads history so a query saved by
                // the last search appears at the top, and switches the panels back.
                if (hasFocus) {
                    searchInfomations.clear();
                    searchInfomations.addAll(getRecordData());
                    searchAdpter.notifyDataSetChanged();
                    lRightPart.setVisibility(View.VISIBLE);
                    linear_record.setVisibility(View.GONE);
                    if (searchInfomations.size() > 0) {
                        img_delete_record.setVisibility(View.VISIBLE);
                    } else {
                        img_delete_record.setVisibility(View.GONE);
                    }

                    if (evInput.getText().toString().trim().length() > 0) {
                        img_clear.setVisibility(View.VISIBLE);
                    } else {
                        img_clear.setVisibility(View.GONE);
                    }
                }
            }
        });

        //主要判断键盘收起时的事件处理
        rootView.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                switch (state) {
                    // Other keyboard states are ignored. Dropping focus here lets the next tap on
                    // the field fire onFocusChange again.
                    case KeyboardLayout.KEYBOARD_STATE_HIDE: //收起键盘
                        evInput.clearFocus();
                        img_clear.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); // 统计时长
        MobclickAgent.onPageStart("搜索页面");  // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("搜索页面");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN, so the keyboard is hidden once at the start of a gesture;
        // the event always goes on to super, so the touched view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        boolean shouldHide = false;
        // Only a focused EditText can trigger hiding; when getCurrentFocus returns null, nothing
        // happens.
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // Example: a field at window position (100, 50) sized 300x40 gives right 400 and
            // bottom 90, so a touch at (420, 60) lies outside it and hides the keyboard.
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on the left or top edge (x == 100
            // above) also counts as outside.
            if (!((event.getX() > left) && (event.getX() < right)
                    && (event.getY() > top) && (event.getY() < bottom))) {
                // 点击位置在EditText之外，需要隐藏键盘
                shouldHide = true;
            }
        }
        return shouldHide;
    }

    private void hideKeyboard(IBinder token) {
        // Without a window token there is no window to hide the keyboard from.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Loads every history row at once, ordered by Dt descending so the most recently used query
     * comes first.
     */
    private synchronized List<SearchInfomation> getRecordData() {
        SearchInfomationDao searchInfomationDao = XSApplication.getDaoSession().getSearchInfomationDao();
        Query<SearchInfomation> searchInfomationQuery = searchInfomationDao.queryBuilder().orderDesc(SearchInfomationDao.Properties.Dt).build();
        return searchInfomationQuery.list();
    }


    /**
     * Keeps one row per query text. A known name only has Dt set to now, which moves it to the top
     * of the history; if several rows share the name, only the first is touched. A new name is
     * inserted, and false comes back only when insert returns a row id of zero or less.
     */
    private synchronized boolean isInsertData(SearchInfomation searchInfomation, String name) {
        SearchInfomationDao searchInfomationDao = XSApplication.getDaoSession().getSearchInfomationDao();
        List<SearchInfomation> searchInfomations = searchInfomationDao.queryBuilder().where(SearchInfomationDao.Properties.Name.eq(name)).list();
        if (searchInfomations.size() > 0) {
            searchInfomations.get(0).setDt(System.currentTimeMillis());
            searchInfomationDao.update(searchInfomations.get(0));
        } else {
            if (searchInfomationDao.insert(searchInfomation) <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Steps in order: show the busy state, switch to the results panel, save the query to history,
     * then start the load for str. The busy state is cancelled in the callback whatever the
     * result.
     */
    private void doInsertData(String str) {
        showBusyStatus();
        lRightPart.setVisibility(View.GONE);
        linear_record.setVisibility(View.VISIBLE);
        SearchInfomation searchInfomation = new SearchInfomation();
        // Id and Dt read the clock separately and may differ by a millisecond; the id matters only
        // when the name is new.
        searchInfomation.setId(System.currentTimeMillis());
        searchInfomation.setName(str);
        searchInfomation.setDt(System.currentTimeMillis());
        isInsertData(searchInfomation, str);
        searchServiceImpl.lodSearchResultData(this, new XSCallback() {
            @Override
            public void onCall(Result result) {
                // The grid is refreshed, and the no-results toast considered, only when result is
                // null; otherwise the grid stays as it was cleared before the call.
                if (result == null) {
                    searchResultAdpter.notifyDataSetChanged();
                    if (searchServiceImpl.getVipClassModels().size() <= 0) {
                        ToastUtil.show(SearchSubjectActivity.this, "没有你搜索的课程");
                    }
                }
                cancelBusyStatus();
            }
        }, str, 1, true);
    }

    private void hiedSoftInput() {
        evInput.clearFocus();
        img_clear.setVisibility(View.GONE);
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(evInput.getWindowToken(), 0);
    }


    /**
     * Removes every history row in the table, not just the ones on screen.
     */
    private void deleteRecordData() {
        SearchInfomationDao searchInfomationDao = XSApplication.getDaoSession().getSearchInfomationDao();
        searchInfomationDao.deleteAll();
    }

    private void doDeleteRecordData() {
        String msg = "是否清空搜索记录？";
        final XSDialog xsDialog = new XSDialog(this);
        xsDialog.setMsg(msg);
        xsDialog.setOnClickYesListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is refilled from the now-empty table rather than only cleared, so the
                // UI matches what the database holds.
                deleteRecordData();
                searchInfomations.clear();
                searchInfomations.addAll(getRecordData());
                searchAdpter.notifyDataSetChanged();
                img_delete_record.setVisibility(View.GONE);
                xsDialog.dismiss();
            }
        });
        xsDialog.setOnClickCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xsDialog.dismiss();
            }
        });
        xsDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                hiedSoftInput();
                finish(true);
                break;
            case R.id.img_clear:
                // Clearing focus afterwards does not rerun the history reload, because the focus
                // listener acts only on gaining focus.
                evInput.setText("");
                evInput.clearFocus();
                img_clear.setVisibility(View.GONE);
                break;
            case R.id.btn_search:
                if (!evInput.getText().toString().trim().equals("")) {
                    hiedSoftInput();
                    vipClassModels.clear();
                    searchResultAdpter.notifyDataSetChanged();
                    doInsertData(evInput.getText().toString().trim());
                } else {
                    ToastUtil.show(this, "请输入你要搜索的内容");
                }
                break;
            case R.id.img_delete_record:
                doDeleteRecordData();
                break;
            default:
                break;
        }
    }
}
