/*
 * Binds a list of RowItem entries to list rows, drawing folders, the favorites folder and
 * placemarks differently, and lets the user toggle a row's selection or a placemark's favorite
 * flag. getView reuses recycled row views through a ViewHolder tag, reads placemark details from
 * PlacemarkDatabase while binding, and attaches fresh click handlers on every call. Selection
 * lives in the shared RowItem list itself: getSelectedCount, getSelectedIds and getSelectedTypes
 * scan it, and each icon toggle reports its position to the registered SelectionListener.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gmail.qkzoo1978.library.Debug;

import java.util.List;

public class PlacemarkAdapter extends BaseAdapter
{
	/**
	 * The context.
	 */
	private final Context mContext;

	/**
	 * The list of row items.
	 */
	private final List<RowItem> mRowItems;
	
	/**
	 * Receives the position of each row whose selection the user toggles by tapping its icon; it
	 * has to be set before any icon tap on a folder or placemark row, because both icon branches
	 * call it directly.
	 */
	private SelectionListener selectionLstener;
	
	private Debug debug;
	 
    /** Public constructor. */
    public PlacemarkAdapter(Context context, List<RowItem> rowItems)
    {
        this.mContext = context;
        // The adapter keeps this list reference itself, so toggled selection flags change the
        // caller's RowItem objects, and getCount follows the list's current size.
        this.mRowItems = rowItems;
        this.debug = new Debug(context, "com.example.placemark_manager", true);
    }
    
    public interface SelectionListener {
        public void onSelectionChanged(int position);
    }
    
    public void setOnSelectionChangedListener(SelectionListener selectionListener) {
        selectionLstener = selectionListener;
    }
    
    /**
     * {@inheritDoc}
     *
     * @see android.widget.Adapter#getView(int, View, ViewGroup) android.widget.Adapter.getView
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater mInflater = (LayoutInflater)
            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        
        // Only a newly inflated row looks up its child views; the holder stored as its tag lets a
        // recycled row skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.imageViewIcon);
            holder.title = (TextView) convertView.findViewById(R.id.textView1);
            holder.subTitle = (TextView) convertView
                    .findViewById(R.id.textView2);
            holder.favorite = (ImageView) convertView
                    .findViewById(R.id.imageViewFavorite);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Final copies let the click handlers below capture this position and holder; since
        // handlers are replaced on each bind, a recycled view always acts on the row it now shows.
        final int thisPosition = position;
        final ViewHolder thisViewHolder = holder;
        
        // RowItem values are set first; the type branches below may then replace the icon and
        // override the subtitle.
        holder.icon.setImageResource(mRowItems.get(position).getImage());
        holder.title.setText(mRowItems.get(position).getTitle());
        holder.subTitle.setText(mRowItems.get(position).getSubTitle());
        
        final int mId = mRowItems.get(position).getId();
        
        // Type 1001 is a folder, 1002 a placemark; id -2 is the favorites folder
        if(mRowItems.get(position).getType() == RowItem.TYPE_FOLDER && mId != -2) {
        	/**
        	 * Case folder have to hide sub title and favorite star
        	 */
        	holder.favorite.setVisibility(View.GONE);
        	holder.subTitle.setVisibility(View.GONE);
        	// The folder icon follows the in-memory selection flag, so a recycled row shows the
        	// state of the item it now holds.
        	if(mRowItems.get(position).isSelected()) {
        		holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_collection_selected));
        	}
        	else {
        		holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_collection_normal));
        	}
        }
        else if(mId == -2) {
        	/**
        	 * Case favorites folder have to hide sub title and favorite star
        	 */
        	holder.favorite.setVisibility(View.GONE);
        	holder.subTitle.setVisibility(View.GONE);
        	holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_important));
        }
        
        if(mRowItems.get(position).getType() == RowItem.TYPE_PLACE) {
        	// A recycled folder row had these hidden
        	holder.favorite.setVisibility(View.VISIBLE);
        	holder.subTitle.setVisibility(View.VISIBLE);
        	// Set sub title as rowItem snippet
        	// Get placemark from database
        	PlacemarkDatabase pdb = new PlacemarkDatabase(mContext);
        	// Each placemark row drawn opens and closes the database once; the favorite star and
        	// snippet come from this stored record, not from the RowItem.
        	Placemark mPlacemark = pdb.getPlacemark(mRowItems.get(position).getId());
			pdb.close();
			
			// Set favorite image
        	if(mPlacemark.isFavorite()) {
        		holder.favorite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_important));
        	} else {
        		holder.favorite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_not_important));
        	}
        	
        	if(mRowItems.get(position).isSelected()) {
        		holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_place_selected));
        	}
        	else {
        		holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_place_normal));
        	}
        	
        	// Set subTitle if there is any snippet available.
        	if(mPlacemark.getSnippet().trim().length()>0) {
        		holder.subTitle.setText(mPlacemark.getSnippet());
        	}
        }

        // Favorite button
        holder.favorite.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only placemark rows react: the record is reread, its favorite flag flipped and
				// written with updatePlacemark, which also stores a new timestamp, and the star is
				// redrawn from the toggled value.
				if(mRowItems.get(thisPosition).getType() == RowItem.TYPE_PLACE) {
		        	// Get placemark from database
		        	PlacemarkDatabase pdb = new PlacemarkDatabase(mContext);
		        	Placemark mPlacemark = pdb.getPlacemark(mRowItems.get(thisPosition).getId());
		        	
		        	// Toggle favorite state
		        	mPlacemark.setFavorite(!mPlacemark.isFavorite());
					pdb.updatePlacemark(mPlacemark);
					pdb.close();
					
					if(mPlacemark.isFavorite()) {
			        	thisViewHolder.favorite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_important));
			        }
			        else {
			        	thisViewHolder.favorite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_not_important));
			        }
				}
			}
        });
        
        holder.icon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Selection flips only on the RowItem in memory, with nothing written to the
				// database; for example, an unselected place becomes selected, shows
				// ic_action_place_selected, and the listener gets its position.
				if(mRowItems.get(thisPosition).getType() == RowItem.TYPE_PLACE) {
					mRowItems.get(thisPosition).setSelected(!mRowItems.get(thisPosition).isSelected());
					
	        		if(mRowItems.get(thisPosition).isSelected()) {
		        		thisViewHolder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_place_selected));
		        	}
		        	else {
		        		thisViewHolder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_place_normal));
		        	}
	        		
	        		/**
		        	 * Call activity callback
		        	 */
	        		selectionLstener.onSelectionChanged(thisPosition);
				}
				
				// A TYPE_FOLDER row with id -2 matches neither branch, so tapping its icon changes
				// nothing and calls no listener.
				if(mRowItems.get(thisPosition).getType() == RowItem.TYPE_FOLDER && mRowItems.get(thisPosition).getId() != -2) {
					mRowItems.get(thisPosition).setSelected(!mRowItems.get(thisPosition).isSelected());
					
	        		if(mRowItems.get(thisPosition).isSelected()) {
		        		thisViewHolder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_collection_selected));
		        	}
		        	else {
		        		thisViewHolder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_collection_normal));
		        	}
	        		
	        		/**
		        	 * Call activity callback
		        	 */
	        		selectionLstener.onSelectionChanged(thisPosition);
				}
			}
        });
        
        return convertView;
    }
    
    /**
     * Cached child views of one row, kept as the row view's tag so getView can rebind a recycled
     * row without looking them up again.
     */
    private class ViewHolder {
    	ImageView icon;
    	TextView title;
    	TextView subTitle;
    	ImageView favorite;
    	Boolean selected;
    }
 
    @Override
    public int getCount()
    {
        return mRowItems.size();
    }
 
    @Override
    public Object getItem(int position)
    {
        return mRowItems.get(position);
    }
 
    @Override
    public long getItemId(int position)
    {
        // The row position itself serves as the item id, not RowItem.getId().
        return position;
    }
    
    /**
     * One pass over the list; getSelectedIds and getSelectedTypes use this count to size their
     * arrays exactly.
     */
    public int getSelectedCount() {
    	int i=0;
    	for(RowItem mItem : mRowItems) {
    		if(mItem.isSelected()) {
    			i+=1;
    		}
    	} 
    	return i;
    }
    
    // Return all selected:
    public int[] getSelectedIds() {
    	// Results follow list order, so items A (selected), B, C (selected) give {A.getId(),
    	// C.getId()}; with nothing selected, a zero-length array is returned.
    	int listSize = getSelectedCount();
    	int[] ret = new int[listSize];
    	
    	if(listSize > 0) {
    		int index = 0;
    		for(RowItem mItem : mRowItems) {
	    		if(mItem.isSelected()) {
	    			ret[index] = mItem.getId();
	    			index++;
	    		}
	    	}
    	}
    	
    	return ret;
    }
    
    public int[] getSelectedTypes() {
    	// Same walk as getSelectedIds, so if the selection does not change between the calls,
    	// element i here is the type of the item whose id is element i there.
    	int listSize = getSelectedCount();
    	int[] ret = new int[listSize];
    	
    	if(listSize > 0) {
    		int index = 0;
    		for(RowItem mItem : mRowItems) {
	    		if(mItem.isSelected()) {
	    			ret[index] = mItem.getType();
	    			index++;
	    		}
	    	}
    	}
    	
    	return ret;
    }
}
