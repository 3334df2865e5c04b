/*
 * Hosts two ComplaintsAndPraiseFragment pages, in-progress and finished, in a ViewPager, plus
 * buttons that open ComplaintAndPraiseAddActivity to add a new entry. The "type" intent extra
 * picks complaints/praise or repair mode. That mode decides which add buttons and title appear and
 * which serviceType each fragment receives. The radio group and the pager drive each other, and an
 * indicator line half the screen wide slides with the swipe. When an add screen returns RESULT_OK,
 * the pager goes back to the first page and both fragments reload.
 */
package com.renvelor.brc.ui.category;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.category.fragment.ComplaintsAndPraiseFragment;
import com.renvelor.brc.util.AppUtils;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;

public class ComplaintsAndPraiseActivity extends BaseActivity {
    private View return_btn;
    private TextView title;
    private RadioGroup type_selection;
    private RadioButton processing;
    private RadioButton finished;
    private View line;
    private LinearLayout praise_ll;
    private LinearLayout complaint_ll;
    private LinearLayout repair_ll;
    /**
     * Layout params of the indicator line, shared with the page listener, which edits leftMargin
     * on this same object.
     */
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Half the screen width, i.e. one tab's share. It serves both as the line's width and as the
     * full travel of its margin.
     */
    private int width;
    private ViewPager content;
    /**
     * Index 0 holds the in-progress fragment and index 1 the finished one. The pager adapter reads
     * from this list, and instantiateItem may replace its entries.
     */
    private ArrayList<ComplaintsAndPraiseFragment> list = new ArrayList<ComplaintsAndPraiseFragment>();
    private ComplaintsPagerAdapter adapter;
    private ComplaintsAndPraiseFragment processingFragment, finishedListFragment;
    private int current_state = COMPLAINTS_PRAISE_STATE;
    /**
     * REPAIR_STATE shares the value 2 with EVALUATE_STATE, so a type extra of 2 selects the repair
     * layout.
     */
    public static final int COMPLAINTS_PRAISE_STATE = 1, EVALUATE_STATE = 2;
    public static final int REPAIR_STATE = 2;
    /**
     * Request code for the add screens. onActivityResult does not compare it and reacts to any
     * RESULT_OK.
     */
    public static int ADD_WORK_ORDER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaints_and_praise_layout);
        initView();
    }

    private void initView() {
        // Without a "type" extra the screen opens in complaints/praise mode.
        current_state = getIntent().getIntExtra("type", COMPLAINTS_PRAISE_STATE);
        return_btn = findViewById(R.id.return_btn);
        title = (TextView) findViewById(R.id.title);
        type_selection = (RadioGroup) findViewById(R.id.type_selection);
        processing = (RadioButton) findViewById(R.id.processing);
        finished = (RadioButton) findViewById(R.id.finished);
        line = findViewById(R.id.line);
        praise_ll = (LinearLayout) findViewById(R.id.praise_ll);
        complaint_ll = (LinearLayout) findViewById(R.id.complaint_ll);
        repair_ll = (LinearLayout) findViewById(R.id.repair_ll);
        layoutParams = (LinearLayout.LayoutParams) line.getLayoutParams();
        width = AppUtils.getWidth(activity) / 2;
        layoutParams.width = width;
        line.setLayoutParams(layoutParams);
        content = (ViewPager) findViewById(R.id.content);
        // Repair mode shows only the repair button and sets its own title. For a type other than 1
        // or 2, all three buttons keep whatever visibility the layout gives them.
        if (current_state == REPAIR_STATE) {
            praise_ll.setVisibility(View.GONE);
            complaint_ll.setVisibility(View.GONE);
            repair_ll.setVisibility(View.VISIBLE);
            title.setText("在线报修");
        } else if (current_state == COMPLAINTS_PRAISE_STATE) {
            praise_ll.setVisibility(View.VISIBLE);
            complaint_ll.setVisibility(View.VISIBLE);
            repair_ll.setVisibility(View.GONE);
        }
        processingFragment = new ComplaintsAndPraiseFragment();
        Bundle processingBundle = new Bundle();
        // Complaints/praise mode gives serviceType 1 to the in-progress page and 2 to the finished
        // page; repair mode uses 3 and 4. Any other type leaves serviceType unset, so only status
        // is passed.
        if (current_state == COMPLAINTS_PRAISE_STATE) {
            processingBundle.putInt("serviceType", 1);
        } else if (current_state == REPAIR_STATE) {
            processingBundle.putInt("serviceType", 3);
        }
        // Status 1 marks the in-progress page; the finished page below gets status 2.
        processingBundle.putInt("status", 1);
        processingFragment.setArguments(processingBundle);

        finishedListFragment = new ComplaintsAndPraiseFragment();
        Bundle finishedBundle = new Bundle();
        if (current_state == COMPLAINTS_PRAISE_STATE) {
            finishedBundle.putInt("serviceType", 2);
        } else if (current_state == REPAIR_STATE) {
            finishedBundle.putInt("serviceType", 4);
        }
        finishedBundle.putInt("status", 2);
        finishedListFragment.setArguments(finishedBundle);

        list.add(processingFragment);
        list.add(finishedListFragment);
        // The adapter is attached only after both fragments are in list, because getCount and
        // getItem read it.
        adapter = new ComplaintsPagerAdapter(getSupportFragmentManager());
        content.setAdapter(adapter);
        return_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        type_selection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tapping a tab recolors both buttons and moves the pager. The active tab uses
                // #2BB2C1 and the other uses #666666.
                switch (checkedId) {
                    case R.id.processing:
                        processing.setTextColor(Color.parseColor("#2BB2C1"));
                        finished.setTextColor(Color.parseColor("#666666"));
                        content.setCurrentItem(0);
                        break;
                    case R.id.finished:
                        processing.setTextColor(Color.parseColor("#666666"));
                        finished.setTextColor(Color.parseColor("#2BB2C1"));
                        content.setCurrentItem(1);
                        break;
                }
            }
        });
        content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // With two pages, position 0 covers the whole swipe between them. positionOffset
                // runs from 0 to 1 and the margin follows it, so a width of 540 and an offset of
                // 0.5 give a leftMargin of 270.
                if (position == 0) {
                    layoutParams.leftMargin = (int) (width * positionOffset);
                    line.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes mirror the tab handler. Checking the button also fires the group
                // listener, which asks the pager for the page it is already on.
                switch (position) {
                    case 0:
                        processing.setTextColor(Color.parseColor("#2BB2C1"));
                        processing.setChecked(true);
                        finished.setTextColor(Color.parseColor("#666666"));
                        break;
                    case 1:
                        processing.setTextColor(Color.parseColor("#666666"));
                        finished.setTextColor(Color.parseColor("#2BB2C1"));
                        finished.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Each add button fixes the serviceType sent to the add screen: praise 3, complaint 1,
        // repair 2.
        praise_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(activity, ComplaintAndPraiseAddActivity.class);
                intent.putExtra("serviceType", 3);
                startActivityForResult(intent, ADD_WORK_ORDER);
            }
        });
        complaint_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(activity, ComplaintAndPraiseAddActivity.class);
                intent.putExtra("serviceType", 1);
                startActivityForResult(intent, ADD_WORK_ORDER);
            }
        });
        repair_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(activity, ComplaintAndPraiseAddActivity.class);
                intent.putExtra("serviceType", 2);
                startActivityForResult(intent, ADD_WORK_ORDER);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the pager returns to the in-progress page and both lists reload, whichever
        // add button started the add screen.
        if (resultCode == RESULT_OK) {
            content.setCurrentItem(0);
            if (processingFragment != null) {
                processingFragment.reLoading();
            }
            if (finishedListFragment != null) {
                finishedListFragment.reLoading();
            }

        }

    }

    class ComplaintsPagerAdapter extends FragmentPagerAdapter {
        public ComplaintsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance stored in list, which instantiateItem keeps pointing at the
            // attached fragment.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore the pager may hand back existing fragments, so keep the fields on them.
            ComplaintsAndPraiseFragment fragment = (ComplaintsAndPraiseFragment) super.instantiateItem(container, position);
            // Writing the returned fragment back into list and into the fields keeps getItem and
            // the reloads in onActivityResult aimed at the fragment actually attached. Position 0
            // is the in-progress page and any other position is the finished page.
            list.set(position, fragment);
            if (position == 0) {
                processingFragment = fragment;
            } else {
                finishedListFragment = fragment;
            }
            return fragment;
        }

    }
}
