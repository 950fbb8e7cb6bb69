/*
 * Adds an edit mode and bulk deletion to the paged list that SPMoreFragment loads. The two buttons
 * sit side by side at the bottom. The edit button flips a flag that is copied into every row.
 * While that flag is on, tapping a row deletes it instead of opening it, and a delete-all button
 * appears. setDeleteBtnData runs after each load, toggle and deletion, and it sets which buttons
 * show and what they say.
 */
package com.lanlarex.tiyatir.fragment.common;

import android.view.View;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.model.SPViewModel;
import com.lanlarex.tiyatir.view.common.SPActionSheetMenuItem;
import com.lanlarex.tiyatir.view.dialog.SPActionSheet;

import java.util.ArrayList;

public class SPMoreActionFragment extends SPMoreFragment {
    SPActionSheetMenuItem deleteAllBtn;
    SPActionSheetMenuItem editBtn;
    /**
     * Shared by the edit button, item clicks and setDeleteBtnData. It is reset to false whenever
     * the list becomes empty.
     */
    boolean editMode = false;
    @Override
    public void setupView(){
        super.setupView();
        editBtn = new SPActionSheetMenuItem(getContext());
        deleteAllBtn = new SPActionSheetMenuItem(getContext());

        // Copies the new mode into every SPViewModel row so each row can draw its edit state. Rows
        // of any other type are skipped.
        editBtn.setOnClickListener((view1)->{
            editMode = !editMode;
            for(Object model:recyclerView.adapter.getData()){
                if(model instanceof SPViewModel){
                    ((SPViewModel) model).editMode = editMode;
                }
            }
            recyclerView.adapter.notifyDataSetChanged();
            setDeleteBtnData();
        });

        deleteAllBtn.setOnClickListener((v)->{
            // The request is sent only after the user confirms. Its endpoint is the base API plus
            // a suffix chosen from the fragment type.
            SPActionSheet.create(getContext()).setTitle(R.string.confrim_delete).onConfirm((sheet1, init)->{
                if(init)
                {
                    String action = "";
                    switch (moreSource.fragmentType){
                        case Recent:
                            action = ".remove-history-all";break;
                        case Like:
                            action = ".unlike-all";break;
                        default:
                            break;
                    }

                    SPApi.post(Boolean.class, moreSource.getBaseApi() + action).onOne(rs->{
                        // The list is emptied only when the server replies. setDeleteBtnData then
                        // hides both buttons and leaves edit mode.
                        recyclerView.adapter.setData(new ArrayList<>());
                        SPUtils.showSuccess(R.string.delete_success);
                        setDeleteBtnData();
                    });
                }
            }).confirm().show();

        });

        view.addViews(editBtn, deleteAllBtn);

        // The two buttons are chained to each other and share the width equally, pinned 10 from
        // the bottom.
        SPDPLayout.init(editBtn).leftToLeftOf(view).rightToLeftOf(deleteAllBtn).widthMatchConstraint().bottomToBottomOf(view,10);
        SPDPLayout.init(deleteAllBtn).rightToRightOf(view).leftToRightOf(editBtn).widthMatchConstraint().bottomToBottomOf(view,10);

        // The extra bottom padding lets the last rows scroll clear of the buttons.
        SPDPLayout.update(recyclerView).paddingBottom(60);
    }

    @Override
    public void dateLoaded() {
        setDeleteBtnData();
    }

    public void setDeleteBtnData(){
        // An empty list hides both buttons and clears edit mode. Otherwise the edit button shows,
        // and delete-all shows only while editing.
        if(recyclerView.adapter.getData().size()==0){
            editMode = false;
            deleteAllBtn.setVisibility(View.GONE);
            editBtn.setVisibility(View.GONE);
        }else{
            if(editMode){
                deleteAllBtn.setVisibility(View.VISIBLE);
            }else{
                deleteAllBtn.setVisibility(View.GONE);
            }
            editBtn.setVisibility(View.VISIBLE);
        }

        deleteAllBtn.setData(SPCategory.create(R.string.delete_all).setViewType(1018).setViewColumn(2).setMarginHorizontal(10).setPadding(10).setMarginTop(10).setTextColor(SPColor.danger).setBackgroundColor(SPColor.tagBackground2));

        // While editing, the button reads cancel in text colour. Otherwise it reads delete in
        // danger colour.
        editBtn.setData(SPCategory.create(editMode?R.string.cancel:R.string.delete).setViewType(1018).setViewColumn(2).setMarginHorizontal(10).setPadding(10).setMarginTop(10).setTextColor(editMode?SPColor.text:SPColor.danger).setBackgroundColor(SPColor.tagBackground2));

    }

    @Override
    public void onItemClick(int pos, SPViewModel model) {
        if(editMode){
            // The row is removed locally before the request is sent, and the reply is ignored, so
            // the list does not wait on the network. If that was the last row, setDeleteBtnData
            // hides both buttons.
            recyclerView.adapter.removeAt(pos);
            String action = "";
            switch (moreSource.fragmentType){
                case Recent:
                    action = ".remove-history";break;
                case Like:
                    action = ".unlike";break;
                default:
                    break;
            }

            SPApi.post(Boolean.class, moreSource.getBaseApi() + action).addParam("id",model.id).onOne(rs->{});
            setDeleteBtnData();
        }else{
            super.onItemClick(pos, model);
        }

    }
}
