/*
 * Stand-in for the picker library's OptionsPickerView (no registry serves it as a jar).
 * Written from the app's callers: up to three linked columns, each a single-choice ListView
 * (tags "options1", "options2", "options3") inside the overlay tagged "OptionsPickerView".
 * Choosing a row in a column refills the columns after it; "确定" reports the chosen indices
 * to the OnOptionsSelectListener, "取消" closes without a call.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class OptionsPickerView<T> extends PickerPanel {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private ArrayList<T> items1;
	private ArrayList<ArrayList<T>> items2;
	private ArrayList<ArrayList<ArrayList<T>>> items3;
	private ListView lv1, lv2, lv3;
	private int selected1, selected2, selected3;
	private OnOptionsSelectListener listener;

	public OptionsPickerView(Context context) {
		super(context, "OptionsPickerView");
	}

	public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items, boolean linkage) {
		setPicker(options1Items, options2Items, null, linkage);
	}

	/** The callers always link the columns: column 2 lists the children of the row chosen in column 1, and so on. */
	public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
			ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
		items1 = options1Items;
		items2 = options2Items;
		items3 = options3Items;
		columns.removeAllViews();
		lv1 = addColumn("options1");
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selected1 = position;
				fillColumn2();
			}
		});
		if (items2 != null) {
			lv2 = addColumn("options2");
			lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selected2 = position;
					fillColumn3();
				}
			});
		}
		if (items3 != null) {
			lv3 = addColumn("options3");
			lv3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selected3 = position;
				}
			});
		}
		selected1 = 0;
		fill(lv1, items1);
		lv1.setItemChecked(0, true);
		fillColumn2();
	}

	/** The columns are plain lists and never wrap round, whatever is asked. */
	public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
		listener = optionsSelectListener;
	}

	@Override
	void onSubmit() {
		if (listener != null) {
			listener.onOptionsSelect(selected1, selected2, selected3);
		}
	}

	private void fillColumn2() {
		selected2 = 0;
		if (lv2 != null) {
			fill(lv2, selected1 < items2.size() ? items2.get(selected1) : new ArrayList<T>());
			lv2.setItemChecked(0, true);
		}
		fillColumn3();
	}

	private void fillColumn3() {
		selected3 = 0;
		if (lv3 != null) {
			ArrayList<T> list = new ArrayList<T>();
			if (selected1 < items3.size() && selected2 < items3.get(selected1).size()) {
				list = items3.get(selected1).get(selected2);
			}
			fill(lv3, list);
			lv3.setItemChecked(0, true);
		}
	}

	private ListView addColumn(String tag) {
		ListView lv = new ListView(context);
		lv.setTag(tag);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		columns.addView(lv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return lv;
	}

	private void fill(ListView lv, ArrayList<T> list) {
		lv.setAdapter(new ArrayAdapter<T>(context, android.R.layout.simple_list_item_single_choice, list));
	}
}
