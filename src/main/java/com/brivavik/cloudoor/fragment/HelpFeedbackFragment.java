/*
 * Help screen with three entries: the FAQ and support-phone entries open WebActivity with the type
 * codes 3 and 14, and the feedback entry opens the feedback agent's screen. Before that screen
 * opens, the current account's name and mobile number are written into the agent's user contact
 * map. The agent is then told to update that info on a separate thread, while the welcome text is
 * set and the feedback activity starts without waiting for that update.
 */
package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.WebActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class HelpFeedbackFragment extends BaseFragment {

    private FeedbackAgent feedbackAgent;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.faq_tv:
                    WebActivity.startWithType(getActivity(), 3, false);
                    break;
                case R.id.support_phone_tv:
                    WebActivity.startWithType(getActivity(), 14, false);
                    break;
                case R.id.feedback_tv:
                    // A new agent is created on every tap; the field is needed because the
                    // background thread reads it.
                    feedbackAgent = new FeedbackAgent(getActivity());
                    UserInfo info = feedbackAgent.getUserInfo();
                    // Missing user info or contact map is replaced with an empty one, so the put
                    // calls below always have a map to write into.
                    if (info == null) {
                        info = new UserInfo();
                    }
                    Map<String, String> contact = info.getContact();
                    if (contact == null) {
                        contact = new HashMap<String, String>();
                    }
                    AccountDao.Account account = AccountDao.getInstance().getCurrentAccount();
                    // Existing contact entries are kept, and "name" and "phone" are overwritten
                    // with the current account's values.
                    contact.put("name", account.userName);
                    contact.put("phone", account.mobile);
                    info.setContact(contact);
                    feedbackAgent.setUserInfo(info);

                    // updateUserInfo runs on a new thread, so the tap handler returns and the
                    // feedback screen opens without waiting for it to finish.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            feedbackAgent.updateUserInfo();
                        }
                    }).start();
                    feedbackAgent.setWelcomeInfo(getString(R.string.umeng_fb_reply_content_default));
                    feedbackAgent.startFeedbackActivity();
                    break;
            }
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_help_feedback, container, false);
        TextView faq = (TextView) rootView.findViewById(R.id.faq_tv);
        TextView supportPhone = (TextView) rootView.findViewById(R.id.support_phone_tv);
        TextView feedback = (TextView) rootView.findViewById(R.id.feedback_tv);
        faq.setOnClickListener(clickListener);
        supportPhone.setOnClickListener(clickListener);
        feedback.setOnClickListener(clickListener);
        return rootView;
    }
}
