/*
 * Presents option categories as expandable groups whose children are each category's item options,
 * and builds every group and child view through data binding. Each call inflates a fresh binding
 * and ignores the recycled view, so all display state comes from the bound objects. Children are
 * not selectable in the list sense; this adapter leaves interaction to the check and quantity
 * handlers set on each child binding.
 */
package app.checkout;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import androidx.databinding.DataBindingUtil;

import app.cart.ItemOption;
import app.cart.OptionCategory;
import app.cart.OptionCategories;
import app.databinding.GroupBinding;
import app.databinding.ItemOptionBinding;

import com.wl.usrapp.R;

public class ExpandableMenuAdapter extends BaseExpandableListAdapter
{

	public Activity activity;
	public LayoutInflater inflater;
	private final OptionCategories groups;

	public ExpandableMenuAdapter(Activity act, OptionCategories groups)
	{
		activity = act;
		this.groups = groups;
		inflater = act.getLayoutInflater();
	}

	public ItemOption getChild(int groupPosition, int childPosition)
	{             
		return (ItemOption) groups.get(groupPosition).getItemOptions().get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition)
	{            
		return 0;
	}

	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent)
	{
		final ItemOption child = getChild(groupPosition, childPosition);
		final OptionCategory group = getGroup(groupPosition);


		// Each child binding receives both its category and its option. New handler instances are
		// made for every child view, and the adapter keeps no reference to them.
		ItemOptionBinding itemBinding = ItemOptionBinding.inflate(inflater, parent, false);
		itemBinding.setGroup(group);
		itemBinding.setChild(child);

		OptionCategory.CheckChangeHandler checkHandler = new OptionCategory.CheckChangeHandler();
		OptionCategory.QuantityChangeHandler quantityHandler = new OptionCategory.QuantityChangeHandler();

		itemBinding.setCheckHandler(checkHandler);
		itemBinding.setQuantityHandler(quantityHandler);

		return itemBinding.getRoot();
	}

	public int getChildrenCount(int groupPosition)
	{             
		return groups.get(groupPosition).getItemOptions().size();
	}

	public OptionCategory getGroup(int groupPosition)
	{
		return groups.get(groupPosition);
	}

	public int getGroupCount()
	{             
		return groups.getCount();
	}

	public long getGroupId(int groupPosition)
	{
		return 0;
	}

	public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent)
	{    		
		GroupBinding groupBinding =
				GroupBinding.inflate(inflater, parent, false);
		groupBinding.setGroup(getGroup(groupPosition));

		return groupBinding.getRoot();
	}

	/**
	 * Every group and child id is 0, so ids cannot be stable and the list must not rely on them.
	 */
	public boolean hasStableIds()
	{
		return false;
	}

	/**
	 * Returning false stops the list's own child click callbacks from firing for any option row.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}
}
