/*
 * Combines a normal expression panel and an emoji panel inflated from one layout, and relays their
 * item clicks to three listeners that the owner sets. Each constructor inflates the layout into
 * this view, looks up both child panels and then wires their callbacks, so the child fields exist
 * before any callback refers to them. The emoji panel is shown when the normal panel's emoji
 * button is clicked and is hidden again by the emoji panel's back button. Orientation changes are
 * passed down to both panels.
 */
package com.synoria.chat.views.expression;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.synoria.buz.R;

public class ChatExpressionView extends LinearLayout{
    private ExpItemClickListener expItemClickListener;
    private GifItemClickListener gifItemClickListener;
    private EmojiItemClickListener emojiItemClickListener;
    /**
     * Inner panels found by id in the inflated layout; emoji_exp is public so callers can reach
     * the emoji panel directly.
     */
    private NormalExpressionView normal_exp;
    public EmojiExpressionView emoji_exp;
    @SuppressLint("NewApi")
    public ChatExpressionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ChatExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatExpressionView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_expression_view,this);
        // initView must run first because clickListener registers callbacks on the panels it looks
        // up.
        initView(view);
        clickListener();
    }
    /**
     * Forwards the orientation flag to both panels, which then resize their pages and grid
     * columns.
     */
    public void onConfigurationChangedView(boolean isLandscape){
        normal_exp.onConfigurationChangedView(isLandscape);
        emoji_exp.onConfigurationChangedView(isLandscape);
    }
    private void initView(View view){
        normal_exp = (NormalExpressionView)view.findViewById(R.id.normal_exp);
        emoji_exp = (EmojiExpressionView) view.findViewById(R.id.emoji_exp);
    }

    /**
     * Each child callback only forwards its arguments, so the owner must set the matching listener
     * through the setters below before the user can click.
     */
    private void clickListener(){
        normal_exp.setExpItemClickListener(new NormalExpressionView.ExpItemClickListener() {
            @Override
            public void expItemClick(int position, String emotion) {
                expItemClickListener.expItemClick(position,emotion);
            }
        });

        normal_exp.setGifItemClickListener(new NormalExpressionView.GifItemClickListener() {
            @Override
            public void gifItemClick(String gifEmotion) {
                gifItemClickListener.gifItemClick(gifEmotion);
            }
        });

        emoji_exp.setEmojiExpressionItemClickListener(new EmojiExpressionView.EmojiExpressionItemClickListener() {
            @Override
            public void emojiExpressionItemClick(String emojiString) {
                emojiItemClickListener.emojiItemClick(emojiString);
            }
        });

        // The emoji button in the normal panel does not notify the owner; it only reveals the
        // emoji panel inside this view.
        normal_exp.setEmojiClickListener(new NormalExpressionView.EmojiClickListener() {
            @Override
            public void emojiItemClick() {
                emoji_exp.setVisibility(VISIBLE);
            }
        });

        emoji_exp.setOnBackClickListener(new EmojiExpressionView.OnBackClickListener() {
            @Override
            public void backClick() {
                emoji_exp.setVisibility(GONE);
            }
        });
    }
    public void setExpItemClickListener(ExpItemClickListener listener){
        expItemClickListener = listener;
    }

    public void setGifItemClickListener(GifItemClickListener listener){
        gifItemClickListener = listener;
    }
    public void setEmojiItemClickListener(EmojiItemClickListener listener){
        emojiItemClickListener = listener;
    }
    public interface ExpItemClickListener{
        void expItemClick(int datapostion,String emotion);
    }
    public interface GifItemClickListener{
        void gifItemClick(String gifEmotion);
    }
    public interface EmojiItemClickListener{
        void emojiItemClick(String emojiString);
    }
}
