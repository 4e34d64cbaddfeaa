/*
 * Generic list adapter that keeps its items in an in-memory list and leaves each row's layout and
 * binding to subclasses through getLayoutId and getIView. getView inflates a row only when none is
 * recycled, hands it to getIView, and returns that same view. The methods that add or remove data
 * change the list in place and then call notifyObservers, which calls notifyDataSetChanged so
 * attached views redraw.
 */
package com.solbenix.cshcar.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	String TAG = BaseListAdapter.class.getSimpleName();
    protected Context mContext;

    //列表数据
    protected List<T> mMessages = new ArrayList<T>();

    /**
     * A null list keeps the empty ArrayList created at the field, so getCount returns 0 instead of
     * failing. A non-null list is stored by reference.
     */
    public BaseListAdapter(Context context, List<T> mMessages) {
        if (mMessages != null) {
			this.mMessages = mMessages;
        }
        this.mContext = context;
    }

    public int getCount() {
        return mMessages.size();
    }

    public T getItem(int position) {
        return  mMessages == null ? null : mMessages.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * 返回在getView处inflate的布局id
     *
     * @return
     */
    public abstract int getLayoutId();

    /**
     * Subclasses bind item data into the given view. getView ignores the returned view and returns
     * the one it inflated or received.
     */
    public abstract View getIView(final int position, View convertView,
                                    ViewGroup parent);

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(getLayoutId(), null);
        }
        getIView(position, convertView, parent);
        return convertView;
    }


    /**
     * <p>获取最后一条消息的Item<p/>
     *
     * @return msg
     */
    public synchronized T getLastItem() {
        // Returns null for an empty list; with three items it returns getItem(2).
        return getCount() > 0 ? getItem(getCount() - 1) : null;
    }

    /**
     * set a new Datas
     * @param messages
     */
    public synchronized void setDatas(List<T> messages) {
        // removeAll clears the list and notifies, then the new items are added and a second
        // notification follows. Observers therefore see two changes per call.
        removeAll();
        if(messages != null) {
        	getAllDatas().addAll(messages);
        }
        notifyObservers();
    }
    
    /**
     * <p>append a Datas<p/>
     *
     * @param messages
     */
    public synchronized void appendDataList(List<T> messages) {
        if (mMessages != null){
        	// A null messages argument makes addAll throw NullPointerException, unlike setDatas,
        	// which skips a null list.
        	getAllDatas().addAll(messages);
        	notifyObservers();
        }
    }

    /**
     * 删除一个集合的成员
     *
     * @param messages
     */
    public synchronized void removeDatas(Collection<T> messages) {
        getAllDatas().removeAll(messages);
        notifyObservers();

    }

    public synchronized void removeAll() {
        clearDatas();
        notifyObservers();
    }
    
    public synchronized void removeIndex(int index) {
        // index must be within 0..size-1. Otherwise IndexOutOfBoundsException is thrown before any
        // notification.
        getAllDatas().remove(index);
        notifyObservers();
    }

    /**
     * get all data
     */
    public synchronized List<T> getAllDatas() {
        return mMessages;
    }

    /**
     * clear Datas
     */
    public void clearDatas() {
        // Clears the list without notifying; removeAll wraps this call with a notification.
        if (getAllDatas() != null)
            getAllDatas().clear();
    }

    public void notifyObservers() {
        notifyDataSetChanged();
    }

}
