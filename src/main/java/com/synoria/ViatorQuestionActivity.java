/*
 * Shows one booking question and returns the user's answer to the calling activity. The question
 * comes from the intent's "question" extra. It fills in the title, the subtitle, any saved answer
 * and a hint, and on submit returns RESULT_OK with questionId and questionStr.
 */
package com.synoria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.BaseActivity;
import com.synoria.map.bean.ViatorBookingQuestions;
import com.synoria.utils.Tools;

public class ViatorQuestionActivity extends BaseActivity {
    private Context mContext;
    private String text;
    ViatorBookingQuestions bookingQuestions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        // This must run before the views are filled in, because every text below is read from
        // bookingQuestions. Callers must supply the "question" extra.
        getIntentData();
        setContentView(R.layout.activity_viator_question);
        TextView topTitle=(TextView)findViewById(com.dorlanor.R.id.top_bar_title);
        topTitle.setText(bookingQuestions.getTitle());
        TextView questionTitle=(TextView)findViewById(R.id.question_title);
        questionTitle.setText(bookingQuestions.getSubTitle());
        final EditText questionInput=(EditText)findViewById(R.id.question_input);
        text=bookingQuestions.getAnswer();
        if(!TextUtils.isEmpty(text)){
            questionInput.setText(text);
        }
        questionInput.setHint(bookingQuestions.getMessage());
        findViewById(R.id.question_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = questionInput.getText().toString().toString();
                // An empty answer shows a toast and keeps the screen open; no result is set, so
                // backing out leaves the default cancelled result.
                if(TextUtils.isEmpty(s)){
                    Tools.showToast( mContext.getString(com.dorlanor.R.string.sPleaseFillIn));
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("questionId", bookingQuestions.getQuestionId());
                    intent.putExtra("questionStr", s);
                    setResult(RESULT_OK, intent);
                    ViatorQuestionActivity.this.finish();
                }
            }
        });
    }
    public void getIntentData(){
        Intent intent = getIntent();
        if(intent!=null){
            bookingQuestions = (ViatorBookingQuestions) intent.getSerializableExtra("question");
        }
    }
}
