/*
 * Shows the current location's menu as swipeable tabs, one page per root group, and each page is a
 * SectionFragment. A page lists the live items of every displayed group under section headers. It
 * also shows a cart summary bar fed by the Cart singleton and has a floating button whose popup
 * jumps the list to a group. All pages share one menu object through AppManager, so each page
 * selects its own group again before reading it. Each fragment's onResume rebuilds the list and
 * the cart bar, so changes made on other screens show up on return.
 */
package com.wl.usrapp;

import app.order.AppUtils;

import app.cart.AppManager;
import app.cart.Cart;
import app.cart.GroupDetail;
import app.cart.ItemDetail;

import app.checkout.ProductListAdapter;
import app.checkout.SimpleTextAdapter;

import app.sections.SectionedListAdapter;

import app.config.Colors;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class FragmentMenuActivity extends BaseActivity {

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager viewPager;
    /**
     * Creates a new SectionFragment for each page; the tab labels come from its getPageTitle.
     */
    private SectionsPagerAdapter sectionsAdapter;

    private void setupViews() {


        LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);

        View view = getLayoutInflater().inflate(R.layout.activity_fragment_menu, null);
        layout.addView(view);

        // Create the adapter that will return a fragment for each menu section.
        sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(sectionsAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // In scrollable mode the tabs keep their natural width and scroll sideways when there are
        // more groups than fit.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

    }



    @Override
    protected void setupHeader() {
        super.setupHeader();
        navButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews();
        setActionVisible(false);
        setNavMode(NavMode.None);
        // The current location's name and its formatted address go into the header's two titles.
        setTitles(AppManager.getCurrentLocation().getName(), AppUtils.formatAddress(AppManager.getCurrentLocation()));

    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * One tab page. Its arguments hold the root group index under "section_number", which
     * selectSection reads back.
     */
    public static class SectionFragment extends Fragment {


        TextView titleText;
        private ListView listView;

        RelativeLayout cartLayout;
        TextView cartCountText;
        TextView cartPriceText;

        public static SectionFragment newInstance(int section) {
            SectionFragment fragment = new SectionFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("section_number", section);
            // Keeping the index in the arguments rather than in a field lets it survive when the
            // framework recreates the fragment.
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * All pages share the menu selection, and the pager also builds the pages next to the
         * visible one, so the current selection may belong to another page. That is why it is set
         * again on create, on resume and before the popup opens.
         */
        private void selectSection() {
            int section = getArguments().getInt("section_number");
            AppManager.getCurrentLocation().getMenu().selectGroup(section);

        }


        private void showSectionPopup(FloatingActionButton fabButton) {
            selectSection();

            ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.CustomPopupTheme_PopupOverlay);

            final ListPopupWindow popup = new ListPopupWindow(wrapper);
            popup.setModal(true);
           SimpleTextAdapter listAdapter = new SimpleTextAdapter(wrapper);
            popup.setAdapter(listAdapter);
            popup.setAnchorView(fabButton);
            // Fixed content width of 600 pixels; the height follows the list.
            popup.setContentWidth(600);
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);


            popup.setBackgroundDrawable( ContextCompat.getDrawable(getActivity(), R.drawable.listview_gray_border));
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popup.dismiss();
                    // The clicked row position is passed on as a group index.
                    scrollToSection(position);
                }
            });
            popup.show();
        }

        /**
         * Flattens all groups' live items into one item list. Each header records the flat index
         * where its group starts. Example: groups of 3, 2 and 4 live items give headers at 0, 3 and
         * 5 over nine items.
         */
        private void loadMenuList() {

            ArrayList<SectionedListAdapter.SectionHeader> sections =
                    new ArrayList<SectionedListAdapter.SectionHeader>();
            ArrayList<Object> items = new ArrayList<Object>();

            ArrayList<GroupDetail> groups = AppManager.getCurrentLocation().getMenu().getDisplayGroups();
            int position = 0;
            for(int cnt=0; cnt<groups.size(); cnt++){

                // A header is added even for a group with no live items, so two headers can then
                // share one start index.
                sections.add(new SectionedListAdapter.SectionHeader(position,groups.get(cnt).getNameWithHours()));
                for (ItemDetail item : (ArrayList<ItemDetail>) groups.get(cnt).getItems()) {
                    if (item.isLive()) {
                        items.add(item);
                        position++;
                    }
                }
            }

            //Initialize the menu list
            String instructions = "";
            ProductListAdapter menuListAdapter = new ProductListAdapter(getActivity().getApplicationContext(), items, instructions);

            SectionedListAdapter sectionedAdapter = new SectionedListAdapter(getActivity().getApplicationContext(),
                    menuListAdapter, R.layout.list_section, R.id.title);
            // Sized to the header count, so toArray fills this array instead of allocating a new
            // one.
            SectionedListAdapter.SectionHeader[] sectionArray = new SectionedListAdapter.SectionHeader[sections.size()];

            sectionedAdapter.setSections(sections.toArray(sectionArray));

            listView.setAdapter(sectionedAdapter);

        }


        /**
         * Reads the Cart singleton on every call. With zero items the bar is hidden; otherwise it
         * shows the count and the formatted item total.
         */
        private void updateCartBar() {
            int total = Cart.getInstance().getTotalQuantity();

            if(total> 0) {
                cartCountText.setText(total+"");
                cartPriceText.setText(AppUtils.formatCurrency(Cart.getInstance().getItemsTotal()));
                cartLayout.setVisibility(View.VISIBLE);


            } else {
                cartLayout.setVisibility(View.GONE);
            }
        }



        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {


            // The steps run in the order the helpers need. The group is selected before
            // loadMenuList reads the menu, and listView and titleText are bound before
            // loadMenuList and showTitle use them. The cart bar fields are only bound here;
            // updateCartBar first runs from onResume, which follows onCreateView.
            View rootView = inflater.inflate(R.layout.fragment_menu, container, false);

            selectSection();


            listView = (ListView) rootView.findViewById(R.id.listView);
            listView.setVisibility(View.VISIBLE);

            loadMenuList();

            titleText = (TextView) rootView.findViewById(R.id.titleText);
            showTitle();

            cartLayout = (RelativeLayout) rootView.findViewById(R.id.cartBar);
            cartLayout.setBackgroundColor(Colors.PRIMARY);
            cartCountText = cartLayout.findViewById(R.id.itemsCountText);
            cartPriceText = cartLayout.findViewById(R.id.priceText);

            // Opens the cart; when the user comes back, onResume refreshes this page's list and
            // bar.
            cartLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), CartActivity.class);
                    startActivity(intent);
                }
            });

            final FloatingActionButton sectionButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
            sectionButton.setColorFilter(Colors.PRIMARY);
            sectionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSectionPopup(sectionButton);
                }
            });


            return rootView;
        }



        @Override
        public void onResume() {
            super.onResume();
            // Repeats the creation steps so the page reflects menu, live-item and cart changes
            // made elsewhere.
            selectSection();
            loadMenuList();
            updateCartBar();
        }

        /**
         * Turns a group index into a row of the sectioned list, where every header takes one row.
         * Example: with groups of 3 and 2 live items, section 2 gives 3 + 2 items plus 2 headers = row
         * 7. Section 0 gives row 0, its header.
         */
        void scrollToSection(int section) {
            int pos = 0;
            if(section!=0) {
                ArrayList<GroupDetail> groups = AppManager.getCurrentLocation().getMenu().getDisplayGroups();
                for(int cnt=0; cnt<section; cnt++){
                    // Counts only live items, the same filter loadMenuList applies, so the row
                    // numbers match the list it built.
                    pos += (int) ((ArrayList<ItemDetail>) groups.get(cnt).getItems()).stream().filter(ItemDetail::isLive).count();
                }
                // Adds one header row for each earlier group.
                pos = section +pos;
            }
            // Puts the target row flush with the top of the list.
            listView.setSelectionFromTop(pos, 0);
        }

        /**
         * Hides the title view when the location description is null or empty.
         */
        void showTitle(){
            String title = AppManager.getCurrentLocation().getDescription();
            if(TextUtils.isEmpty(title)){
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(title);
            }
        }
    }




    /**
     * A pager adapter that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Fragments the FragmentManager already holds are reused, so this runs only for pages not
         * yet created.
         */
        @Override
        public Fragment getItem (int position) {
            // Called to instantiate the fragment for the given page.
            return SectionFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // With no current location the pager shows no pages.
            if (AppManager.getCurrentLocation() != null)
                return AppManager.getCurrentLocation().getMenu().getRootGroupCount();
            else return 0;
        }

        /**
         * Reads the same root group list whose size getCount reports, and casts each entry to
         * GroupDetail.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return ((GroupDetail) AppManager.getCurrentLocation().getMenu().getRootGroups().get(position)).getGroupName();
        }
    }
}
