/*
 * Runs a practice quiz one question at a time. The question list for the test type from the Intent
 * is fetched, and a single reused question view is filled for the current index and placed in the
 * test layout. Tapping an option compares its label with the answer: a correct pick moves to the
 * next question after a short delay through the handler, and a wrong pick fetches a hint notice
 * and shows it under the question. After the last question is answered correctly, a notice dialog
 * offers to restart by refetching or to leave. The two loaders' caches are cleared in the
 * background on destroy.
 */
package com.zalletix.safetybox.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalletix.safetybox.BaseActivity;
import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.AlertInfo;
import com.zalletix.safetybox.data.TestQuestionData;
import com.zalletix.safetybox.data.TestQuestionOptionsData;
import com.zalletix.safetybox.imageload.DrawableLoader;
import com.zalletix.safetybox.imageload.ImageLoader;
import com.zalletix.safetybox.request.ExerciseTestQuestionRequest;
import com.zalletix.safetybox.request.GetNoticeRequeset;
import com.zalletix.safetybox.view.MyAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExerciseTestActivity extends BaseActivity
{
    protected TextView mTitleTextView;
    protected Button   mGobackBt;

    /**
     * Holds one child at a time, the current question view, and is emptied before each
     * replacement.
     */
    protected RelativeLayout mTestLayout;

    protected DrawableLoader drawableLoader;
    protected ImageLoader    imageLoader;

    /**
     * Test type sent with the question request; stays 0 when the Intent has no type extra.
     */
    protected int mTestType=0;

    protected List<TestQuestionData> mTestQuestions=new ArrayList<TestQuestionData>();

    /**
     * Inflated once on first use and then rebound for every question, so its option buttons,
     * selection and hint text carry over between questions and have to be reset each time.
     */
    protected View mTestView;

    /**
     * The go-back button only finishes the activity while this is true.
     */
    protected boolean isCanHandle=true;

    /**
     * The four option slots A to D of the reused view; option i of a question goes straight into
     * slot i, so a question can use at most four options.
     */
    protected RadioButton[] mRB=new RadioButton[4];

    protected int currentPos=0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.test_exercise);

        activity=this;

        // initView must run before receiveData, which writes the title into the view found there,
        // and before getData, which needs the loaders and the test layout.
        initView();

        receiveData();

        getData();
    }

    /**
     * 初始化试图
     */
    private void initView()
    {
        mTitleTextView=(TextView)findViewById(R.id.common_title_name);

        RelativeLayout r=(RelativeLayout)findViewById(R.id.common_title_goback_layout);
        r.setVisibility(View.VISIBLE);

        mGobackBt=(Button)findViewById(R.id.common_title_goback_bt);

        mTestLayout=(RelativeLayout)findViewById(R.id.exercise_test_layout);

        // Both loaders get the application context rather than the activity.
        drawableLoader=new DrawableLoader(activity.getApplicationContext());
        imageLoader=new ImageLoader(activity.getApplicationContext(), R.drawable.common_transparent);

        setClickListener();
    }

    /**
     * 设置点击监听
     */
    private void setClickListener()
    {
        mGobackBt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if(isCanHandle)
                {
                    activity.finish();
                }
            }
        });
    }

    private void getData()
    {
        // Starting from an empty list and layout also lets this method serve as the restart path
        // from the end-of-quiz dialog.
        mTestQuestions.clear();
        mTestLayout.removeAllViews();

        if(loadingDialog!=null)
        {
            loadingDialog.showDialog();
        }

        ExerciseTestQuestionRequest etqrq=new ExerciseTestQuestionRequest();
        etqrq.setActivity(activity);
        etqrq.setParam(mTestType);
        etqrq.setRequestListener(new ExerciseTestQuestionRequest.RequestListener()
        {
            @Override
            public void onRequestComplete(ExerciseTestQuestionRequest.ResponseStatus status,
                    List<TestQuestionData> datas)
            {
                if(status==ExerciseTestQuestionRequest.ResponseStatus.success)
                {
                    // The response list replaces the field rather than being copied into it, and
                    // question 0 is shown; an empty list makes getTestView return null, so nothing
                    // is added.
                    mTestQuestions=datas;
                    View v=getTestView(0);

                    if(v!=null)
                    {
                        mTestLayout.addView(v);
                    }
                }

                // Dismissed on every status; on failure the layout stays empty.
                if(loadingDialog!=null)
                {
                    loadingDialog.dismissDialog();
                }
            }
        });
        etqrq.doRequest();
    }

    /**
     * 构建指定位置的题目视图，超出范围时返回null
     *
     * @param position
     */
    @SuppressLint("InflateParams")
    private View getTestView(int position)
    {
        // A position at or past the list size returns null without touching the view.
        if(position<mTestQuestions.size())
        {
            final TestQuestionData data=mTestQuestions.get(position);
            final int pos=position;

            if(mTestView==null)
            {
                mTestView=((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.test, null);
            }

            TextView number=(TextView)mTestView.findViewById(R.id.test_number);
            TextView question=(TextView)mTestView.findViewById(R.id.test_question);
            ImageView questionPicture=(ImageView)mTestView
                    .findViewById(R.id.test_question_picture);

            // Hidden first so that a picture from the previous question does not stay on screen
            // when this one has none.
            questionPicture.setVisibility(View.GONE);

            if(!"".equals(data.getContentImage()))
            {
                questionPicture.setVisibility(View.VISIBLE);
                imageLoader.DisplayImage(data.getContentImage(), questionPicture);
                // Once the bitmap arrives, the view is resized to half the screen width, with its
                // height keeping the bitmap's aspect ratio.
                imageLoader.setImageLoaderLinstener(new ImageLoader.ImageLoaderLinstener()
                {
                    @Override
                    public void loaderFinish(ImageView view, Bitmap bitmap)
                    {
                        float p_height=bitmap.getHeight();
                        float p_width=bitmap.getWidth();

                        RelativeLayout.LayoutParams para=(RelativeLayout.LayoutParams)view.getLayoutParams();

                        DisplayMetrics dm=new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int width=dm.widthPixels;
                        para.width=width/2;
                        // Example: a 1080-pixel-wide screen and a 400x300 bitmap give width 540
                        // and height 540*300/400 = 405.
                        para.height=(int)(width/2*p_height/p_width);

                        view.setLayoutParams(para);
                    }
                });
            }else
            {
                questionPicture.setVisibility(View.GONE);
            }

            // The number, question text and options are only bound when the single flag is 0; for
            // other values those parts keep whatever the previous question left in the view.
            if(data.getSingleFlag()==0)
            {
                RelativeLayout mChooseLayout=(RelativeLayout)mTestView
                        .findViewById(R.id.test_radio_chooseLayout);
                mChooseLayout.setVisibility(View.VISIBLE);

                RadioGroup mRG=(RadioGroup)mTestView.findViewById(R.id.test_radio_radioGroup);
                mRB[0]=(RadioButton)mTestView.findViewById(R.id.test_radio_mA);
                mRB[1]=(RadioButton)mTestView.findViewById(R.id.test_radio_mB);
                mRB[2]=(RadioButton)mTestView.findViewById(R.id.test_radio_mC);
                mRB[3]=(RadioButton)mTestView.findViewById(R.id.test_radio_mD);

                int i;
                // Every slot is hidden first, and only as many as the question has options are
                // shown again, so a three-option question leaves D hidden.
                for(i=0; i<mRB.length; i++)
                {
                    mRB[i].setVisibility(View.GONE);
                }

                // Numbers are shown 1-based: position 0 displays "1.".
                number.setText(new StringBuilder().append(position+1).append(".").toString());
                question.setText(data.getQuizContent());

                // Clears the previous question's selection, since the same radio group is reused.
                mRG.clearCheck();

                for(i=0; i<data.getOptioanlContent().size(); i++)
                {
                    TestQuestionOptionsData optionData=data.getOptioanlContent().get(i);

                    mRB[i].setVisibility(View.VISIBLE);
                    mRB[i].setText(new StringBuilder()
                            .append(optionData.getSalisa())
                            .append(") ")
                            .append(optionData.getOptionText())
                            .toString());

                    // Removes any option image left on this reused button before a new one is
                    // loaded.
                    mRB[i].setCompoundDrawables(null, null, null, null);

                    if(!"".equals(optionData.getOptionImage()))
                    {
                        drawableLoader.DisplayImage(optionData.getOptionImage(), mRB[i]);
                    }
                }

                // Each listener captures this question's data and position, and binding a later
                // question replaces it, so a click checks against the question that last bound the
                // buttons.
                mRB[0].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                    {
                        TestQuestionOptionsData optionData=data.getOptioanlContent().get(0);

                        checkAnswer(optionData.getSalisa(), data.getAnswer(), pos);
                    }
                });

                mRB[1].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                    {
                        TestQuestionOptionsData optionData=data.getOptioanlContent().get(1);

                        checkAnswer(optionData.getSalisa(), data.getAnswer(), pos);
                    }
                });

                mRB[2].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                    {
                        TestQuestionOptionsData optionData=data.getOptioanlContent().get(2);

                        checkAnswer(optionData.getSalisa(), data.getAnswer(), pos);
                    }
                });

                mRB[3].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                    {
                        TestQuestionOptionsData optionData=data.getOptioanlContent().get(3);

                        checkAnswer(optionData.getSalisa(), data.getAnswer(), pos);
                    }
                });
            }

            return mTestView;
        }

        return null;
    }

    /**
     * 检查选择的答案是否正确
     *
     * @param choose
     * @param answer
     */
    private void checkAnswer(String choose, String answer, int position)
    {
        // Whitespace is stripped from both sides and both are upper-cased, so an option label " b"
        // matches an answer "B".
        choose=choose.replaceAll("\\s", "").toUpperCase(Locale.ENGLISH);
        answer=answer.replaceAll("\\s", "").toUpperCase(Locale.ENGLISH);

        if(choose.equals(answer))
        {
            final int count=position+1;
            // count is the next index. With 5 questions, a correct pick at position 3 gives count
            // 4 and moves on, while position 4 gives count 5 and ends the quiz.
            if(count>=mTestQuestions.size())
            {
                loadingDialog.showDialog();
                GetNoticeRequeset gnrq=new GetNoticeRequeset();
                gnrq.setActivity(activity);
                gnrq.setParam(2);
                gnrq.setRequestListener(new GetNoticeRequeset.RequestListener()
                {
                    @Override
                    public void onRequestComplete(GetNoticeRequeset.ResponseStatus status, String notice)
                    {
                        loadingDialog.dismissDialog();

                        if(status==GetNoticeRequeset.ResponseStatus.success)
                        {
                            AlertInfo alertInfo=new AlertInfo();
                            alertInfo.setTitle(activity.getResources().getString(
                                    R.string.exercise_test_alter_title));
                            // The notice fetched here becomes the body of the closing dialog.
                            alertInfo.setContent(notice);

                            AlertInfo.AlertButtonInfo buttonInfo1=new AlertInfo.AlertButtonInfo();
                            buttonInfo1.setName(getString(R.string.alter_sure_bt));
                            AlertInfo.AlertButtonInfo buttonInfo2=new AlertInfo.AlertButtonInfo();
                            buttonInfo2.setName(getString(R.string.alter_cancel_bt));

                            List<AlertInfo.AlertButtonInfo> events=new ArrayList<AlertInfo.AlertButtonInfo>();
                            events.add(buttonInfo1);
                            events.add(buttonInfo2);

                            alertInfo.setEvents(events);

                            MyAlertDialog ald=new MyAlertDialog(activity, alertInfo);
                            ald.showDialog();
                            // The first button restarts by refetching the questions through
                            // getData; the second finishes the activity.
                            ald.setButtonClickListener(new MyAlertDialog.ButtonClickListener()
                            {
                                @Override
                                public void onSecondButtonClick(Activity pActivity)
                                {
                                    activity.finish();
                                }

                                @Override
                                public void onFirstButtonClick(Activity pActivity)
                                {
                                    getData();
                                }
                            });
                            // The dialog ignores the back key, so the user has to pick one of the
                            // two buttons.
                            ald.setIsResponseBackKey(false);
                        }
                    }
                });
                gnrq.doRequest();
            }else
            {
                // The 300 ms pause runs off the main thread, and the message then carries the next
                // index to the handler for the view work. Here count is below the list size, so
                // getTestView returns the view rather than null.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        SystemClock.sleep(300);

                        Message msg=new Message();
                        msg.arg1=count;
                        handler.sendMessage(msg);
                    }
                }).start();

            }

            // A correct pick hides any hint left visible by an earlier wrong pick on the same
            // question.
            setChooseAnswerInfoVisible(false);

        }else
        {
            setChooseAnswerInfoVisible(true);
        }
    }

    /**
     * Created with the activity object on the main thread, so its callback runs there and can
     * safely replace views.
     */
    protected Handler handler=new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            mTestLayout.removeAllViews();
            // arg1 is the question index set by checkAnswer.
            mTestLayout.addView(getTestView(msg.arg1));
            return false;
        }
    });

    private void setChooseAnswerInfoVisible(boolean isVisible)
    {
        // Does nothing until the first question view has been inflated.
        if(mTestView!=null)
        {
            if(isVisible)
            {
                // Each wrong pick sends a new request for the hint text, and the hint only appears
                // if that request succeeds.
                loadingDialog.showDialog();
                // 获取回答错误的提示信息
                GetNoticeRequeset gnrq=new GetNoticeRequeset();
                gnrq.setActivity(activity);
                gnrq.setParam(1);
                gnrq.setRequestListener(new GetNoticeRequeset.RequestListener()
                {
                    @Override
                    public void onRequestComplete(GetNoticeRequeset.ResponseStatus status, String notice)
                    {
                        loadingDialog.dismissDialog();
                        if(status==GetNoticeRequeset.ResponseStatus.success)
                        {
                            TextView answerTextView=(TextView)mTestView
                                    .findViewById(R.id.test_answer);
                            answerTextView.setVisibility(View.VISIBLE);

                            answerTextView.setText(notice);
                        }
                    }
                });
                gnrq.doRequest();
            }else
            {
                TextView answerTextView=(TextView)mTestView.findViewById(R.id.test_answer);
                // INVISIBLE rather than GONE keeps the hint's space reserved, so hiding it does
                // not change the space the layout gives it.
                answerTextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 接收参数
     */
    private void receiveData()
    {
        Intent intent=getIntent();

        String title=intent.getStringExtra("exercise_test_title");
        // A missing type extra leaves 0.
        mTestType=intent.getIntExtra("exercise_test_type", 0);

        if(title!=null)
        {
            mTitleTextView.setText(title);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Both caches are cleared on a background thread, and super.onDestroy runs without waiting
        // for it.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                drawableLoader.clearCache();
                imageLoader.clearCache();
            }
        }).start();
        super.onDestroy();
    }
}
