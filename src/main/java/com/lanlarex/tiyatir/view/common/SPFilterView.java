/*
 * Builds a vertical stack of category lists, one for each group in filters, each list chained
 * below the one before it. Taps on items come back through onItemClick. Items with parent_id -1
 * choose a sort order, items with parent_id -2 choose a book type, and all others update the
 * selected map from parent id to chosen id. That map is joined into a comma-separated string and
 * sent to OnFilterListener.onFilter, and getSelectedString rebuilds the same string on demand.
 * FilterItem is the chip that draws each category and highlights it when it is selected.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;
import android.view.Gravity;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseItem;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.model.SPCategory;

import java.util.ArrayList;
import java.util.HashMap;

public class SPFilterView extends SPConstraintLayout implements SPRecyclerView.Listener<SPCategory> {
    ArrayList<ArrayList<SPCategory>> filters;
    OnFilterListener listener;
    public boolean hidden;
    public SPFilterView(Context context) {
        super(context);
        addContainer();
        // The map has to exist before setFilters, because setFilters fills it from the items that
        // start out selected.
        selected=new HashMap<>();
    }

    public void setListener(OnFilterListener listener){
        this.listener=listener;
    }
    public void setFilters(ArrayList<ArrayList<SPCategory>> filters){
        this.filters=filters;
        SPRecyclerView previous=null;
        for(ArrayList<SPCategory> filter:filters){
            SPRecyclerView filterList=new SPRecyclerView(getContext(), 0);
            view.addViews(filterList);
            filterList.adapter.setData(filter, 1023);
            filterList.setListener(this);
            // The first list is pinned 10dp below the container's top, and each later list goes
            // directly below the previous one.
            if(previous != null){
                SPDPLayout.init(filterList)
                        .heightWrapContent()
                        .widthMatchParent()
                        .padding(5,0)
                        .topToBottomOf(previous);
            }else {
                SPDPLayout.init(filterList)
                        .heightWrapContent()
                        .widthMatchParent()
                        .padding(5,0)
                        .topToTopOf(this.view,10);
            }
            // Seeds the map from the items that start out selected. Entries with id -1 are
            // skipped, and only positive parent ids are stored, so the order group (-1) and the
            // book-type group (-2) never enter the map. Example: a selected item with id 7 under
            // parent 3 gives {3:7}; a second selected item in the same group overwrites that
            // value.
            for(SPCategory sp:filter){
                if(sp.id==-1)continue;
                if(sp.selected&&sp.parent_id>0){
                    selected.put(sp.parent_id,sp.id);
                }
            }
            previous=filterList;
        }
    }
    public interface OnFilterListener{
        void onFilter(String value);
        void onOrder(SPConstant.OrderType order);
        void onBookType(SPConstant.BookType type);
    }
    @Override
    public void onItemClick(SPRecyclerView recycler, int position, SPCategory item) {
        // Rebuilds the selection flags in the tapped list: items whose id equals the tapped id
        // become selected and all the others are cleared. newData holds the same item objects.
        ArrayList<SPCategory> filter=recycler.adapter.getData();
        ArrayList<SPCategory> newData=new ArrayList<>();
        for(SPCategory i:filter){
            if(item.id==i.id){
                i.selected=true;
            }else {
                i.selected=false;
            }
            newData.add(i);
        }
        if(item.parent_id==-1){
            // The default is New whenever the tapped id matches neither the rand nor the top
            // string resource id.
            SPConstant.OrderType orderType= SPConstant.OrderType.New;
            switch (item.id){
                case R.string.rand:
                    orderType= SPConstant.OrderType.Rand;
                    break;
                case R.string.top:
                    orderType= SPConstant.OrderType.Top;
                    break;
            }
            if(listener!=null)listener.onOrder(orderType);
        }else if(item.parent_id==-2){
            // The default is All when the id matches none of the three type resource ids.
            SPConstant.BookType bookType= SPConstant.BookType.All;
            switch (item.id){
                case R.string.text:
                    bookType= SPConstant.BookType.Text;
                    break;
                case R.string.voice:
                    bookType= SPConstant.BookType.Voice;
                    break;
                case R.string.voice_and_text:
                    bookType= SPConstant.BookType.VoiceText;
                    break;
            }
            if(listener!=null)listener.onBookType(bookType);
        }else {
            // Example: with selected {3:7}, tapping id 9 under parent 5 gives {3:7,5:9} and the
            // string "7,9". The order follows HashMap iteration, not the order of taps. Tapping id
            // -1 under parent 3 stores and then removes key 3, which clears that group. If the map
            // ends up empty, the string stays null and onFilter receives null.
            selectedString=null;
            selected.put(item.parent_id,item.id);
            if(item.id==-1)selected.remove(item.parent_id);
            for(int id:selected.keySet()){
                if(selectedString==null){
                    selectedString=""+selected.get(id);
                }else {
                    selectedString+=","+selected.get(id);
                }
            }
            if(listener!=null)listener.onFilter(selectedString);
        }

        recycler.smoothScrollToPositionCenter(position);
        recycler.adapter.setData(newData);
    }

    /**
     * Maps a parent id to the id chosen in that group. selectedString holds the last string built
     * from this map.
     */
    HashMap<Integer,Integer> selected;
    String selectedString=null;
    /**
     * Builds the same comma-joined string that onItemClick builds, and returns null when no group
     * has a choice.
     */
    public String getSelectedString() {
        selectedString=null;
        for(int id:selected.keySet()){
            if(selectedString==null){
                selectedString=""+selected.get(id);
            }else {
                selectedString+=","+selected.get(id);
            }
        }
        return selectedString;
    }

    public static class FilterItem extends SPBaseItem<SPCategory>{
        SPTextView nameView;


        public FilterItem(Context context) {
            super(context);
        }

        @Override
        public void setupView() {
            super.setupView();
            setBackgroundColor(SPColor.transparent);
            nameView=new SPTextView(getContext(), SPSize.body, SPColor.text);
            nameView.setGravity(Gravity.CENTER);
            addViews(nameView);
            setRadius(15);
            SPDPLayout.init(nameView)
                    .centerY()
                    .heightWrapContent()
                    .widthWrapContent()
                    .padding(8,5);

            // Each chip is 30dp tall, sizes to its text and has a 5dp margin.
            SPDPLayout.init(this)
                    .paddingTop(1)
                    .height(30)
                    .widthWrapContent()
                    .margin(5,5);
        }

        @Override
        public void setData(SPCategory data) {
            super.setData(data);
            nameView.setText(data.name);
            // A selected chip shows white text on the primary color. An unselected chip shows the
            // normal text color on a transparent background.
            if(data.selected){
                nameView.setTextColor(SPColor.white);
                setBackgroundColor(SPColor.primary);
            }else {
                nameView.setTextColor(SPColor.text);
                setBackgroundColor(SPColor.transparent);
            }
        }
    }
}
