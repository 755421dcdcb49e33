/*
 * Binds course rows and their section headers for a sticky-header list. Each row shows a title, an
 * optional second line, a subtitle, an encouraging word, a progress bar and a medal, all parsed or
 * derived from an EntryItem. Items and headers are linked through each item's section index. That
 * index is also the header id, so consecutive items that share it sit under one header. The full
 * constructor prepares scaled row and header backgrounds once; getView sizes row decorations only
 * when it inflates a new view, then rebinds text, progress, selection and disabled styling on
 * every call.
 */
package com.selvilia.xyword2000library.list;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.R;
import com.selvilia.xyword2000library.XYWordUtilities;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CourseListAdapter extends BaseAdapter implements StickyListHeadersAdapter
{
    /**
     * Row data in list order; each element is cast to EntryItem in getView, and its section index
     * picks an entry of headers.
     */
    private ArrayList<Item> items;
    /**
     * Indexed by Item.get_section_index(); each element that is read is cast to SectionItem.
     */
    private ArrayList<Item> headers;
    private LayoutInflater inflater;
    private Context mContext;
    private int iListItemEntryResId;
    private int iListItemSectionResId;
    /**
     * Position drawn with the selected background and cover; -1 matches no position.
     */
    private int m_iSelectedRow = -1;
    /**
     * Values above 1 turn on the second title line, filled from the part of the title after ";;".
     */
    private int m_iRowNumberForIndexTableRow;
    /**
     * Rows at this position or later get the fixed disabled text colour; -1 turns the check off.
     */
    private int m_iStartDisabledRowIndex = -1;

    private Drawable m_headerBackgroundDrawable;
    private Drawable m_normalBackgroundDrawable;
    private Drawable m_selectedBackgroundDrawable;

    /**
     * Read from a freshly inflated row so enabled rows can get their layout colours back after a
     * recycled view was shown as disabled.
     */
    private int m_iDefaultTextColor = 0;
    private int m_iDefaultSubTextColor = 0;
    private int m_iDefaultLine2TextColor = 0;
    /**
     * Only set by the scaling constructor; getView compares them with density-divided dimensions,
     * so they are in the same units.
     */
    private int m_iTableRowWidth = 0;
    private int m_iTableRowHeight = 0;

    /**
     * Creates an adapter with no disabled rows; the row size fields stay 0 and no backgrounds are
     * prepared.
     */
    public CourseListAdapter(Context context,
                             ArrayList<Item> courses_items_list,
                             ArrayList<Item> headers_list,
                             int list_item_entry_id,
                             int list_item_section_id,
                             int iRowNumberForIndexTableRow)
    {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.items = courses_items_list;
        this.headers = headers_list;
        this.iListItemEntryResId = list_item_entry_id;
        this.iListItemSectionResId = list_item_section_id;
        this.m_iRowNumberForIndexTableRow = iRowNumberForIndexTableRow;
    }

    /**
     * Same as the constructor above, except that rows from iStartDisabledRowIndex on are shown as
     * disabled.
     */
    public CourseListAdapter(Context context,
                             ArrayList<Item> courses_items_list,
                             ArrayList<Item> headers_list,
                             int list_item_entry_id,
                             int list_item_section_id,
                             int iRowNumberForIndexTableRow,
                             int iStartDisabledRowIndex)
    {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.items = courses_items_list;
        this.headers = headers_list;
        this.iListItemEntryResId = list_item_entry_id;
        this.iListItemSectionResId = list_item_section_id;
        this.m_iRowNumberForIndexTableRow = iRowNumberForIndexTableRow;
        this.m_iStartDisabledRowIndex = iStartDisabledRowIndex;
    }

    /**
     * Prepares header, normal and selected backgrounds for rows of iTableRowWidth. In this
     * constructor the section layout id comes before the entry layout id.
     */
    public CourseListAdapter(Context context,
                             ArrayList<Item> courses_items_list,
                             ArrayList<Item> headers_list,
                             int list_item_section_id,
                             int list_item_entry_id,
                             int iRowNumberForIndexTableRow,

                             int iTableRowWidth,
                             int iHeaderRowHeight,
                             int headerBackgroundDrawableId,
                             float headerBackgroundScaleRatio,
                             int iTableRowHeight,
                             int normalBackgroundDrawableId,
                             int selectedBackgroundDrawableId,
                             float BackgroundDrawableScaleRatio
    )
    {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.items = courses_items_list;
        this.headers = headers_list;
        this.iListItemEntryResId = list_item_entry_id;
        this.iListItemSectionResId = list_item_section_id;
        this.m_iRowNumberForIndexTableRow = iRowNumberForIndexTableRow;

        // background image scaling:
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        OtekLib mylib = new OtekLib(context);

        // Each background is first tailored to its target box, then scaled so its intrinsic height
        // matches the target height. Example: a tailored height of 60 with iHeaderRowHeight 45
        // gives scaleRatio 0.75.
        m_headerBackgroundDrawable = mylib.getTailoredDrawable(context, headerBackgroundDrawableId, iTableRowWidth, iHeaderRowHeight, headerBackgroundScaleRatio);
        float tailoredImageHeight = m_headerBackgroundDrawable.getIntrinsicHeight();
        float scaleRatio = (float)iHeaderRowHeight / (float)tailoredImageHeight;
        m_headerBackgroundDrawable = mylib.scaleImage(m_headerBackgroundDrawable, scaleRatio);

        m_normalBackgroundDrawable = mylib.getTailoredDrawable(context, normalBackgroundDrawableId, iTableRowWidth, iTableRowHeight, BackgroundDrawableScaleRatio);
        m_selectedBackgroundDrawable = mylib.getTailoredDrawable(context, selectedBackgroundDrawableId, iTableRowWidth, iTableRowHeight, BackgroundDrawableScaleRatio);

        // The selected background reuses the ratio computed from the normal one, so the two end up
        // the same height only if they tailor to the same intrinsic height.
        tailoredImageHeight = m_normalBackgroundDrawable.getIntrinsicHeight();
        scaleRatio = (float)iTableRowHeight / (float)tailoredImageHeight;
        m_normalBackgroundDrawable = mylib.scaleImage(m_normalBackgroundDrawable, scaleRatio);
        m_selectedBackgroundDrawable = mylib.scaleImage(m_selectedBackgroundDrawable, scaleRatio);

        m_iTableRowWidth = iTableRowWidth;
        m_iTableRowHeight = iTableRowHeight;
    }

    public void setStartDisabledRow(int pos)
    {
        m_iStartDisabledRowIndex = pos;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int pos)
    {
        return items.get(pos);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        // All sizing below runs only for a new view; a recycled view keeps the decorations it got
        // at inflation and is only rebound.
        if (convertView == null)
        {
            OtekLib myLib = new OtekLib(mContext);
            holder = new ViewHolder();
            convertView = inflater.inflate(iListItemEntryResId, parent, false);

            holder.text = (TextView) convertView.findViewById(R.id.list_item_entry_title);
            // The second-line view is looked up only for multi-line rows; otherwise text_line2
            // stays null, so every later use repeats this check.
            if(m_iRowNumberForIndexTableRow > 1)
                holder.text_line2 = (TextView) convertView.findViewById(R.id.list_item_entry_title_line2);
            holder.sub_text = (TextView) convertView.findViewById(R.id.list_item_entry_summary);

            holder.labelEncouragingWord = (TextView) convertView.findViewById(R.id.labelEncouragingWord);
            holder.progress = (ImageView) convertView.findViewById(R.id.list_item_entry_progress);
            holder.progress_cover = (ImageView) convertView.findViewById(R.id.progress_cover);

            holder.imageViewMedal = (GifImageView)convertView.findViewById(R.id.imageViewMedal);

            // The holder is stored as the tag so recycled views skip the findViewById lookups.
            convertView.setTag(holder);

            {
                // Dimension pixel sizes are divided by density to get dp values, matching the
                // units of the row size fields; convDpToPx converts back when layout params are
                // set.
                final float scale = mContext.getResources().getDisplayMetrics().density;

                // tailor layoutProgressDetails:
                RelativeLayout layoutProgressDetails = (RelativeLayout)convertView.findViewById(R.id.layoutProgressDetails);
                // Row layouts without this container skip all decoration sizing, including the
                // title background.
                if(layoutProgressDetails != null)
                {
                    int tableRowPaddingVertical = (int)(mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowPaddingVertical) / scale);
                    int tableRowHeight = m_iTableRowHeight;
                    int titleLabelHeight = (int)(mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTileLabelHeight) / scale);
                    // Space left for the progress details is the row height minus the title label
                    // and the padding above and below.
                    int height = tableRowHeight - titleLabelHeight - tableRowPaddingVertical * 2;

                    int tableRowPaddingHorizontalHeight = (int)(mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowPaddingHorizontal) / scale);
                    int widthLayoutProgressDetails = m_iTableRowWidth - tableRowPaddingHorizontalHeight * 2;

                    int backgroundDrawableId = R.drawable.index_progress_details_bkground;

                    Point imageSize = myLib.getImageSize(mContext, backgroundDrawableId);
                    float ratio1 = (float)imageSize.y / (float)height;
                    float ratio2 = (float)imageSize.x / (float)widthLayoutProgressDetails;
                    // Passes the smaller of the two image-to-box ratios. Example: a 400x100 image
                    // for a 200x40 box gives 2.5 and 2.0, so 2.0 is used.
                    float ratio = ratio1;
                    if(ratio1 > ratio2)
                        ratio = ratio2;

                    Drawable tailoredDrawable = myLib.getTailoredDrawable(mContext, backgroundDrawableId, widthLayoutProgressDetails, height, ratio);
                    layoutProgressDetails.setBackground(tailoredDrawable);

                    // tailor layoutProgress:
                    RelativeLayout layoutProgress = (RelativeLayout)convertView.findViewById(R.id.layoutProgress);
                    int layoutProgressWidth = widthLayoutProgressDetails - (int)(mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableLayoutProgress_H_Margin) / scale) * 2;
                    int maxLayoutProgressWidth = (int)(mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableLayoutProgressWidth) / scale);
                    // The progress layout never grows past the configured maximum width, however
                    // wide the row is.
                    if(layoutProgressWidth > maxLayoutProgressWidth)
                        layoutProgressWidth = maxLayoutProgressWidth;

                    ViewGroup.LayoutParams layoutProgressParams = layoutProgress.getLayoutParams();
                    layoutProgressParams.width = OtekLib.convDpToPx(mContext, layoutProgressWidth);

                    // remove horizontal margin:
                    int progressCoverWidth = layoutProgressWidth - (int)(mContext.getResources().getDimensionPixelSize(R.dimen.ProgressCoverImageView_H_margin) / scale) * 2;
                    holder.progress_cover.getLayoutParams().width = OtekLib.convDpToPx(mContext, progressCoverWidth);

                    int layoutProgressHeight = (int)(mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableLayoutProgressHeight) / scale);
                    int layoutProgressBackgroundDrawableId = R.drawable.index_progress_view_bkground;

                    imageSize = myLib.getImageSize(mContext, layoutProgressBackgroundDrawableId);
                    ratio1 = (float)imageSize.y / (float)layoutProgressHeight;
                    ratio2 = (float)imageSize.x / (float)layoutProgressWidth;
                    ratio = ratio1;
                    if(ratio1 > ratio2)
                        ratio = ratio2;

                    tailoredDrawable = myLib.getTailoredDrawable(mContext, layoutProgressBackgroundDrawableId, layoutProgressWidth, layoutProgressHeight, ratio);
                    layoutProgress.setBackground(tailoredDrawable);

                    // tailor progress_cover:
                    int heightProgressCover = 20;
                    backgroundDrawableId = R.drawable.progress_status_progress_cover_decoration;
                    imageSize = myLib.getImageSize(mContext, backgroundDrawableId);
                    ratio = (float)imageSize.y / (float)heightProgressCover;

                    tailoredDrawable = myLib.getTailoredDrawable(mContext, backgroundDrawableId, progressCoverWidth, heightProgressCover, ratio);
                    holder.progress_cover.setBackground(tailoredDrawable);

                    // tailor title textview:
                    switch(XYWordUtilities.m_iFontSize)
                    {
                        case 1:
                            height = (int)(mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTileLabelHeightBigger) / scale);
                            break;
                        case 2:
                            height = (int)(mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTileLabelHeightBiggest) / scale);
                            break;
                        default:
                            height = (int)(mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTileLabelHeight) / scale);
                            break;
                    }

                    int width = m_iTableRowWidth - tableRowPaddingHorizontalHeight * 2;
                    backgroundDrawableId = R.drawable.index_title_label_bkground;

                    imageSize = myLib.getImageSize(mContext, backgroundDrawableId);
                    ratio1 = (float)imageSize.y / (float)height;
                    ratio2 = (float)imageSize.x / (float)width;
                    ratio = ratio1;
                    if(ratio1 > ratio2)
                        ratio = ratio2;

                    tailoredDrawable = myLib.getTailoredDrawable(mContext, backgroundDrawableId, width, height, ratio);
                    holder.text.setBackground(tailoredDrawable);
                }

                // Read right after inflation, before any setTextColor call, so they hold the
                // layout's own colours.
                m_iDefaultTextColor = holder.text.getCurrentTextColor();
                m_iDefaultSubTextColor = holder.sub_text.getCurrentTextColor();
                if(m_iRowNumberForIndexTableRow > 1)
                    m_iDefaultLine2TextColor = holder.text_line2.getCurrentTextColor();
            }
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        String sEncouragingWord = "";
        String title;
        EntryItem ei;
        Item item = items.get(position);
        ei = (EntryItem) item;
        title = ei.title;
        // A title may carry an encouraging word after "^^", and only part 0 stays as the title.
        // Example: "Unit 1;;Basics^^Well done" gives the word "Well done" and, for multi-line
        // rows, the lines "Unit 1" and "Basics".
        String []listItem = OtekLib.OtekStringSplit(title,"^^");
        if(listItem.length > 1)
        {
            sEncouragingWord = listItem[1];
        }
        title = listItem[0];

        if(m_iRowNumberForIndexTableRow > 1)
        {
            listItem = OtekLib.OtekStringSplit(title, ";;");
            holder.text.setText(listItem[0]);
            // When there is no ";;" part, line 2 is cleared so a recycled view shows no old text.
            if(listItem.length > 1)
                holder.text_line2.setText(listItem[1]);
            else
                holder.text_line2.setText("");
        }
        else
        {
            holder.text.setText(title);
        }
        holder.sub_text.setText(ei.subtitle);

        // Display progress bar for courses.
        ViewGroup.LayoutParams layoutParams = holder.progress_cover.getLayoutParams();
        ViewGroup.LayoutParams layoutParams2 = holder.progress.getLayoutParams();
        layoutParams2.width = (int) ((float) layoutParams.width * ei.item_progress / 100);
        holder.progress.setLayoutParams(layoutParams2);

        // encouraging word:
        if(holder.labelEncouragingWord != null)
            holder.labelEncouragingWord.setText(sEncouragingWord);

        // medal:
        if(holder.imageViewMedal != null)
        {
            // A progress of 100 or more shows the full-score medal; the medal is set on every bind
            // so a recycled row switches back when needed.
            if(ei.item_progress >= 100)
            {
                holder.imageViewMedal.setBackgroundResource(R.drawable.index_fullscore_medal);
            }
            else
            {
                holder.imageViewMedal.setBackgroundResource(R.drawable.index_normal_medal);
            }
        }

        // The cover background is chosen on every bind from the lesson index style and the
        // selection; style 1 uses the decoration variants.
        if(XYWordUtilities.m_iLessonIndexStyle == 1)
        {
            if(position == m_iSelectedRow)
                holder.progress_cover.setBackgroundResource(R.drawable.progress_status_progress_cover_decoration_selected);
            else
                holder.progress_cover.setBackgroundResource(R.drawable.progress_status_progress_cover_decoration);
        }
        else
        {
            if(position == m_iSelectedRow)
                holder.progress_cover.setBackgroundResource(R.drawable.progress_status_progress_cover_selected);
            else
                holder.progress_cover.setBackgroundResource(R.drawable.progress_status_progress_cover);
        }

        // Both branches set colours explicitly because a recycled view may still carry the
        // disabled colour from another position.
        if(m_iStartDisabledRowIndex >= 0)
        {
            if(position < m_iStartDisabledRowIndex)
            {
                holder.text.setTextColor(m_iDefaultTextColor);
                holder.sub_text.setTextColor(m_iDefaultSubTextColor);
                if(m_iRowNumberForIndexTableRow > 1)
                    holder.text_line2.setTextColor(m_iDefaultLine2TextColor);
            }
            else
            {
                holder.text.setTextColor(0xFF909090);
                holder.sub_text.setTextColor(0xFF909090);
                if(m_iRowNumberForIndexTableRow > 1)
                    holder.text_line2.setTextColor(0xFF909090);
            }
        }

        // Chosen on every bind so the row that lost the selection returns to the normal
        // background.
        if(position == m_iSelectedRow)
            convertView.setBackground(m_selectedBackgroundDrawable);
        else
            convertView.setBackground(m_normalBackgroundDrawable);

        return convertView;
    }

    /**
     * Stores the row and rebinds all visible rows so the previous selection loses its highlight;
     * -1 clears it.
     */
    public void setSelectedPosition(int pos)
    {
        m_iSelectedRow = pos;
        this.notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        HeaderViewHolder holder;
        if (convertView == null)
        {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(iListItemSectionResId, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.list_item_section_text);

            // Set once at inflation; recycled header views keep it.
            convertView.setBackground(m_headerBackgroundDrawable);

            convertView.setTag(holder);
        } else
        {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // Header text comes from the section of the item at this position, not from the position
        // itself. ";;" becomes two spaces so a two-line title shows on one line.
        Item item = items.get(position);
        int section_index = item.get_section_index();
        Item header = headers.get(section_index);
        SectionItem si = (SectionItem) header;
        String title = si.getTitle().replace(";;", "  ");
        holder.text.setText(title);

        return convertView;
    }

    @Override
    public long getHeaderId(int position)
    {
        return items.get(position).get_section_index();
    }

    class HeaderViewHolder
    {
        TextView text;
    }

    /**
     * Caches the child views of a row; text_line2 is filled only for multi-line rows.
     */
    class ViewHolder
    {
        TextView text;
        TextView text_line2;
        TextView sub_text;
        TextView labelEncouragingWord;
        ImageView progress;
        ImageView progress_cover;
        GifImageView imageViewMedal;
    }
}
