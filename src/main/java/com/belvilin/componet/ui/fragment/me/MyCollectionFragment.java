/*
 * Shows the user's collected courses in a four-column grid and lets them pick items in an edit
 * mode and remove them from the collection. The fragment creates a MyCollectServiceImpl, wires an
 * adapter over the service's model list and the shared selectedList, and loads the first batch;
 * paging and pull-to-refresh come back through onMoreAsked and onRefresh. selectedList is the
 * shared selection state: the adapter receives it, the select-all and delete handlers change it,
 * and its change hook repaints the delete and select-all buttons. Deleting sends the selected res
 * ids as one comma-separated string, then reloads the list and leaves edit mode.
 */
package com.belvilin.componet.ui.fragment.me;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.app.core.BaseSuperRefreshFragment;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.bean.Link;
import com.belvilin.bean.MyCollectModel;
import com.belvilin.componet.adaper.MyCollectAdapter;
import com.belvilin.service.impl.MyCollectServiceImpl;
import com.belvilin.utils.ToastUtil;
import com.belvilin.utils.collection.ObservableCollection;
import com.belvilin.widget.XSDialog;
import com.belvilin.widget.decoration.SpacesItemDecoration;
import com.belvilin.widget.recycler.ISuperRefreshView;
import com.belvilin.widget.recycler.SuperRecyclerView;

public class MyCollectionFragment extends BaseSuperRefreshFragment {
    @ViewInject(id = R.id.btnSelectAll)
    Button btnSelectAll;
    @ViewInject(id = R.id.btn_delete)
    Button btn_delete;
    @ViewInject(id = R.id.btn_edit)
    Button btn_edit;
    @ViewInject(id = R.id.recyclerView)
    SuperRecyclerView recyclerView;

    @ViewInject(id = R.id.linearedit)
    LinearLayout linearedit;
    @ViewInject(id = R.id.textline)
    TextView textline;

    /**
     * Edit mode flag, flipped by the edit button and by a finished delete, and pushed to the
     * adapter through setEdit after every flip.
     */
    private boolean isEdit = false;
    MyCollectAdapter myCollectAdapter;
    /**
     * Items the user has picked for removal; the adapter gets this same instance, and its
     * OnDataSetChanged hook keeps the buttons in step with its size.
     */
    private ObservableCollection<MyCollectModel> selectedList;
    /**
     * Holds the loaded models and the next-page link; it is only assigned in onActivityCreated, so
     * it is null before then.
     */
    MyCollectServiceImpl myCollectService;

    {
        // The hook reads btn_delete, btnSelectAll and myCollectService, so it must not fire before
        // view injection and onActivityCreated have set them.
        selectedList = new ObservableCollection<MyCollectModel>() {
            @Override
            public void OnDataSetChanged() {
                // Any selection enables delete and puts the count in its label, e.g. three picked
                // items add (3) after the text.
                if (selectedList.size() > 0) {
                    btn_delete.setText("取消收藏(" + selectedList.size() + ")");
                    btn_delete.setBackgroundResource(R.drawable.btn_red_bg);
                    btn_delete.setSelected(true);
                    btn_delete.setEnabled(true);
                    // A selection as large as the loaded list counts as all selected, so
                    // select-all is deselected and shows its cancel text; the click handler reads
                    // that selected state to choose between selecting all and clearing.
                    if (selectedList.size() == myCollectService.getMyCollectModels().size()) {
                        btnSelectAll.setText("取消全选");
                        btnSelectAll.setSelected(false);
                        btn_delete.setEnabled(true);
                    } else {
                        btnSelectAll.setText("全选");
                        btnSelectAll.setSelected(true);
                    }
                } else {
                    // An empty selection greys out and disables delete and sets select-all back to
                    // its select state.
                    btn_delete.setText("取消收藏");
                    btn_delete.setBackgroundResource(R.drawable.btn_hui_bg);
                    btn_delete.setEnabled(false);
                    btn_delete.setSelected(false);
                    btnSelectAll.setText("全选 ");
                    btnSelectAll.setSelected(true);
                }
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState, XSBaseActivity activity) {
        // The busy indicator stays up until lodMyCollect's callback calls cancelBusyStatus.
        showBusyStatus();
        myCollectService = new MyCollectServiceImpl();
        doViewHint();
        // Created after myCollectService because it takes the service's model list; selectedList
        // is the same instance the button handlers change.
        myCollectAdapter = new MyCollectAdapter(getActivity(), myCollectService.getMyCollectModels(), selectedList);
        // Four items per row, with spacing from the DIMEN_24PX dimension in pixels.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4);
        recyclerView.getRecyclerView().setLayoutManager(gridLayoutManager);
        recyclerView.getRecyclerView().setHasFixedSize(true);
        recyclerView.getRecyclerView().addItemDecoration(new SpacesItemDecoration(getActivity(), getResources().getDimensionPixelSize(R.dimen.DIMEN_24PX)));
        lodMyCollect();
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap toggles edit mode: entering it enables select-all, leaving it greys out
                // and disables delete and select-all.
                isEdit = !isEdit;
                myCollectAdapter.setEdit(isEdit);
                if (isEdit) {
                    btn_edit.setText("取消");
                    btn_edit.setBackgroundResource(R.drawable.common_btn);
                    btn_edit.setTextColor(getResources().getColor(R.color.white));

                    btnSelectAll.setText("全选");
                    btnSelectAll.setEnabled(true);
                    btnSelectAll.setBackgroundResource(R.drawable.bit_btn_bg_p);
                    btnSelectAll.setTextColor(getResources().getColor(R.color.blue_f7));
                    // Clearing here starts each edit session with nothing selected.
                    selectedList.clear();
                } else {
                    btn_edit.setText("编辑");
                    btn_edit.setBackgroundResource(R.drawable.bit_btn_bg_p);
                    btn_edit.setTextColor(getResources().getColor(R.color.blue_f7));
                    btn_delete.setText("取消收藏");
                    btn_delete.setBackgroundResource(R.drawable.btn_hui_bg);
                    btn_delete.setEnabled(false);
                    btnSelectAll.setText("全选");
                    btnSelectAll.setEnabled(false);
                    btnSelectAll.setBackgroundResource(R.drawable.btn_hui_bg);
                    btnSelectAll.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });

        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected state means the button currently offers select-all; otherwise it
                // offers to clear the selection.
                if (btnSelectAll.isSelected()) {
                    // Select-all copies every loaded model into the selection, is skipped when all
                    // are already selected, and redraws the adapter so the items show as picked.
                    if (selectedList.size() != myCollectService.getMyCollectModels().size()) {
                        selectedList.clear();
                        selectedList.addAll(myCollectService.getMyCollectModels());
                        myCollectAdapter.notifyDataSetChanged();
                        btnSelectAll.setText("取消全选");
                        btnSelectAll.setSelected(false);
                    }
                } else {
                    if (selectedList.size() == 0) {

                    } else {
                        // Only a non-empty selection is cleared; an empty one needs no work.
                        selectedList.clear();
                        myCollectAdapter.notifyDataSetChanged();
                        btnSelectAll.setTag("全选");
                        btnSelectAll.setSelected(true);
                    }
                }
            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg="是否删除你收藏的课程？";
                // Confirmation dialog; nothing is sent until the user taps yes.
                final XSDialog xsDialog=new XSDialog(getActivity());
                xsDialog.setMsg(msg);
                xsDialog.setOnClickYesListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        xsDialog.dismiss();
                        // The busy state is cancelled on each path below: the null-params return,
                        // the end of the disCollect callback, and the nothing-selected branch.
                        showBusyStatus();
                        // btn_delete is selected only while the hook last saw at least one item,
                        // so this separates a real delete from a tap with nothing picked.
                        if (btn_delete.isSelected()) {
                            // getParams gives null for an empty selection, which is reported as a
                            // failed delete.
                            String params = getParams();
                            if (params == null) {
                                ToastUtil.show(getActivity(), "删除失败");
                                cancelBusyStatus();
                                return;
                            } else {
                                myCollectService.disCollect(params, getActivity(), new XSCallback() {
                                    @Override
                                    public void onCall(Result result) {
                                        // A null result from disCollect is treated as success, as
                                        // in the load callbacks; any non-null result is shown as a
                                        // failed delete.
                                        if (result == null) {
                                            // Reloads the collection after removal; its callback
                                            // shows the result's content on error, else clears the
                                            // selection and sets the load-more state from the next
                                            // link.
                                            myCollectService.lodMyCollect(getActivity(), new XSCallback() {
                                                @Override
                                                public void onCall(Result result) {
                                                    if (result != null) {
                                                        ToastUtil.show(getActivity(), result.getContent());
                                                    } else {
                                                        selectedList.clear();
                                                        myCollectAdapter.setEdit(isEdit);
                                                        Link link = myCollectService.getMySubjectNextLink();
                                                        if (link == null || link.getNext() == null) {
                                                            recyclerView.setLoadComplete(true);
                                                        } else {
                                                            recyclerView.setLoadComplete(false);
                                                        }
                                                    }
                                                }
                                            }, true, 1, 12, null);

                                            // Leaving edit mode and resetting the buttons run
                                            // right after the reload call is made, without waiting
                                            // for its callback.
                                            isEdit = !isEdit;
                                            myCollectAdapter.setEdit(isEdit);
                                            btn_edit.setText("编辑");
                                            btn_edit.setBackgroundResource(R.drawable.bit_btn_bg_p);
                                            btn_edit.setTextColor(getResources().getColor(R.color.blue_f7));
                                            btn_delete.setText("取消收藏");
                                            btn_delete.setBackgroundResource(R.drawable.btn_hui_bg);
                                            btn_delete.setEnabled(false);
                                            btnSelectAll.setText("全选");
                                            btnSelectAll.setEnabled(false);
                                            btnSelectAll.setBackgroundResource(R.drawable.btn_hui_bg);
                                            btnSelectAll.setTextColor(getResources().getColor(R.color.white));
                                        } else {
                                            ToastUtil.show(getActivity(), "删除失败");
                                        }
                                        cancelBusyStatus();
                                    }

                                });
                            }
                        } else {
                            // With nothing selected no request is sent; edit mode is closed and
                            // the buttons are restored directly.
                            isEdit = !isEdit;
                            myCollectAdapter.setEdit(isEdit);
                            btn_edit.setText("编辑");
                            btn_edit.setBackgroundResource(R.drawable.bit_btn_bg_p);
                            btn_edit.setTextColor(getResources().getColor(R.color.blue_f7));
                            btn_delete.setText("取消收藏");
                            btn_delete.setBackgroundResource(R.drawable.btn_hui_bg);
                            btn_delete.setEnabled(false);
                            btnSelectAll.setText("全选");
                            btnSelectAll.setEnabled(false);
                            btnSelectAll.setBackgroundResource(R.drawable.btn_hui_bg);
                            btnSelectAll.setTextColor(getResources().getColor(R.color.white));
                            if (selectedList.size() != 0) {
                                selectedList.clear();
                            }
                            cancelBusyStatus();
                        }
                    }
                });
                xsDialog.show();
            }
        });
    }

    private void doViewHint() {
        // The recycler's empty view is filled with the collection-specific image and hint texts.
        ImageView img_hint= recyclerView.getEmptyView().findViewById(R.id.img_hint);
        TextView textHintTitle= recyclerView.getEmptyView().findViewById(R.id.textHintTitle);
        TextView textHintText= recyclerView.getEmptyView().findViewById(R.id.textHintText);
        img_hint.setBackgroundResource(R.drawable.img_collect_hint);
        textHintTitle.setText("暂无收藏课程");
        textHintText.setText("在详情页可以点击收藏按钮进行收藏");
    }

    private void lodMyCollect() {
        myCollectService.lodMyCollect(getActivity(), new XSCallback() {
            @Override
            public void onCall(Result result) {
                // A null result means the load worked, so the adapter is redrawn and load-more is
                // switched off when there is no next page, i.e. a null link or one whose getNext
                // is null.
                if (result == null) {
                    myCollectAdapter.notifyDataSetChanged();
                    Link link = myCollectService.getMySubjectNextLink();
                    if (link == null || link.getNext() == null) {
                        recyclerView.setLoadComplete(true);
                    } else {
                        recyclerView.setLoadComplete(false);
                    }
                }
                // Runs whatever the result: with no models, linearedit and textline are hidden.
                if (myCollectService.getMyCollectModels().size() == 0) {
                    linearedit.setVisibility(View.GONE);
                    textline.setVisibility(View.GONE);
                }
                // Ends the busy state whatever the result.
                cancelBusyStatus();
            }
        }, true, 1, 10, null);
    }

    // Comma-separated res ids of the selected items, or null if none are selected.
    private String getParams() {
        StringBuilder stringBuilder = null;
        if (selectedList.size() == 0) {
            return null;
        } else {
            stringBuilder = new StringBuilder();
            // Commas go only between ids, e.g. res ids 3, 7 and 9 give "3,7,9".
            for (int i = 0; i < selectedList.size(); i++) {
                stringBuilder.append(selectedList.get(i).getRes_id());
                if (i < selectedList.size() - 1)
                    stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }


    private void loadDataNextPage() {
        // Loads the next batch through the service; on success the same next-link check decides
        // whether more can be asked for, and a failure changes nothing here.
        myCollectService.loadCollectNextPage(getActivity(), new XSCallback() {
            @Override
            public void onCall(Result result) {
                if (result == null) {
                    myCollectAdapter.notifyDataSetChanged();
                    Link link = myCollectService.getMySubjectNextLink();
                    if (link == null || link.getNext() == null) {
                        recyclerView.setLoadComplete(true);
                    } else {
                        recyclerView.setLoadComplete(false);
                    }
                }
            }
        });
    }

    @Override
    public Object getAdapter() {
        return myCollectAdapter;
    }

    @Override
    public ISuperRefreshView getRefreshView() {
        return recyclerView;
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        loadDataNextPage();
    }

    @Override
    public void onRefresh() {
        // Refresh repeats the same load call used at start.
        lodMyCollect();
    }

    @Override
    public int getContentViewLayoutResID() {
        return R.layout.fragment_mycollect;
    }
}
