package com.mivorio.dev220232.app214731;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Contains widget references and caches them with the view to 
 * improve performance.
 *  
 */
final class ViewHolder
{
    /**
     * Fields start null until they are assigned for a row.
     */
    TextView titleView;
    
    TextView subtitleView;
    
    ImageView iconView;
}
