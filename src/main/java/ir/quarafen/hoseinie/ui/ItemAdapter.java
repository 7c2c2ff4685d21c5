/*
 * Shows NumberedItems as rows with share, copy and Telegram buttons, and shows a progress row for
 * any null entry. The constructor attaches a scroll listener that asks pageListener for the next
 * page as the user nears the end. The loading flag then blocks further requests until the owner
 * calls resetLoading. The page counter starts at 1, so the first request asks for page 2.
 */
package ir.quarafen.hoseinie.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import network.connection.checker.ConnectionChecker;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import ir.quarafen.hoseinie.ItemSelectListener;
import ir.quarafen.hoseinie.ProgressViewHolder;
import ir.quarafen.hoseinie.R;

import java.util.Collections;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the next page number through onItemSelected. It may be null, in which case no page
     * is requested.
     */
    private ItemSelectListener pageListener;

    /**
     * Stays true from a page request until resetLoading, so a fast scroll can't trigger several
     * requests for one page.
     */
    private boolean loading;
    private int lastVisibleItem, totalItemCount;
    /**
     * The number of rows short of the end at which the next page is requested.
     */
    private int loadThreshold = 2;
    /**
     * The last page number requested. It is incremented before each call to the listener.
     */
    private int page= 1;

    List<NumberedItem> items = Collections.emptyList();

    /**
     * The constructor sets this to the activity, but copyToClipboard replaces it with the clicked
     * view's context; later share, Telegram and vibrate calls use whichever was set last.
     */
    Context context;


    public ItemAdapter(List<NumberedItem> items, Activity activity, RecyclerView recyclerView) {
        this.items = items;
        context = activity;

        // Paging is wired only for a LinearLayoutManager or a subclass such as GridLayoutManager.
        // With any other layout manager the adapter never requests pages.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Negative dy means the list is moving back toward the top, and 0 is a layout pass
                    // that did not scroll, so no new page is requested.
                    if (dy <= 0) //check for scroll down
                    {
                        return;
                    }

                    // With 20 items and position 18 visible, 20 <= 18 + 2 triggers a load.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    if (!loading && (totalItemCount <= (lastVisibleItem + loadThreshold))) {

                        if (pageListener != null) {
                            page++;
                            pageListener.onItemSelected(page);
                        }
                        // Set even when no listener is attached, so with a null listener no later
                        // scroll retries until resetLoading is called.
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // 1 comes from getItemViewType for non-null entries; 0 means a null entry and gets the
        // progress layout.
        if (viewType==1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_item, parent, false);
            return new ItemViewHolder(v);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ItemViewHolder) {

            bindItem((ItemViewHolder) holder, position);

        } else if (holder instanceof ProgressViewHolder) {
            bindProgress((ProgressViewHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The progress row shows a fixed layout and needs no data.
     */
    private void bindProgress(ProgressViewHolder holder, int position) {
    }

    private void bindItem(ItemViewHolder holder, int position) {
        if (position!=getItemCount()) {
            holder.titleView.setText(items.get(position).getText());
            StringBuffer persianNumerals = new StringBuffer();
            persianNumerals.append("شماره ").append(items.get(position).getNumber());
            holder.numberView.setText(persianNumerals.toString());
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared text is the item text, a blank line, then a fixed promotional
                    // line and store link; the Telegram button builds the same text.
                    String itemText = items.get(position).getText() + "\n" + "\n" + " اپلیکیشن حسینیه 2 در کافه بازار:" + "\n" + " https://cafebazaar.ir/app/ir.quarafen.hoseinie";
                    shareText(itemText);
                    YoYo.with(Techniques.Shake).playOn(holder.shareButton);
                }
            });
            holder.copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked view is passed so the clipboard service comes from that view's
                    // context.
                    copyToClipboard(v,items.get(position).getText());
                    YoYo.with(Techniques.Shake).playOn(holder.copyButton);
                    vibrate(15);
                }
            });
            holder.telegramButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YoYo.with(Techniques.Shake).playOn(holder.telegramButton);
                    vibrate(15);
                    // The installed check decides the branch. Setting the package makes only
                    // Telegram eligible to receive the intent, and if it still can't be started
                    // the exception is caught and a toast is shown.
                    boolean isTgInstalled = new ConnectionChecker( context ).getInfo().isInstalled("org.telegram.messenger");
                    if (isTgInstalled) {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // text intent
                        String itemText = items.get(position).getText() + "\n" + "\n" + " اپلیکیشن حسینیه 2 در کافه بازار:" + "\n" + " https://cafebazaar.ir/app/ir.quarafen.hoseinie";
                        i.putExtra(Intent.EXTRA_TEXT, itemText);
                        i.setPackage("org.telegram.messenger");
                        try {
                            context.startActivity(i);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(context, "خطا در تلگرام", Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(context, "برنامه تلگرام روی گوشی شما نصب نیست. برای اشتراک گذاری از گزینه دیگر استفاده کنید", Toast.LENGTH_LONG).show();
                    }

                }
            });
        }
    }
    /**
     * Below Honeycomb the legacy text ClipboardManager is used. From Honeycomb on, a ClipData
     * labelled "Copy" becomes the primary clip. Both paths show the same confirmation toast.
     */
    public void copyToClipboard(View view, String text) {
        context = view.getContext();
        int sdk = android.os.Build.VERSION.SDK_INT;
        if(sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copy", text);
            clipboard.setPrimaryClip(clip);
        }
        Toast.makeText(context, "متن کپی شد", Toast.LENGTH_SHORT).show();
    }
    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the context may be a non-Activity one. It is also
     * set on the chooser, since the chooser is the intent actually started.
     */
    public void shareText(String itemText) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // text intent
        i.putExtra(Intent.EXTRA_TEXT, itemText);
        // chooser, second argument is the picker title
        Intent shareIntent = Intent.createChooser(i , "اشتراک با...");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(shareIntent);
    }

    public void setPageListener(ItemSelectListener pageListener){
        this.pageListener = pageListener;
    }

    /**
     * A null entry in items renders as a progress row (type 0), and any other entry renders as a
     * content row (type 1).
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position) != null ? 1 : 0;
    }

    /**
     * The owner must call this after a requested page has been handled, or scrolling never
     * requests another page.
     */
    public void resetLoading() {
        loading = false;
    }

    /**
     * The duration is in milliseconds; 15 gives a short tap feedback. API 26 and later use a
     * one-shot VibrationEffect at default amplitude, and older versions use the plain duration
     * overload.
     */
    public void vibrate(int duration) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(duration);
        }
    }
}
