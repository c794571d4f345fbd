/*
 * Embeds a WebBrowserFragment in bbsLayout, configured in initViews, and points it at a fixed
 * community page. Every onResume reloads that page unless the browser's url already matches it.
 * loadCommunityPage dereferences browserFragment, which is set only in initViews, so initViews
 * must run before the first onResume.
 */
package cn.com.allevel.yilutongxing.userInterface.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.userInterface.TFragment;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserFragment;

public class CommunityFragment extends TFragment {
    private WebBrowserFragment browserFragment;
    protected String fragmentClassName = WebBrowserFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_community);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCommunityPage();
    }

    // Reload only when the browser is not already showing the community page.
    private void loadCommunityPage() {
        String url = getCommunityUrl();
        // The match ignores case. A null browser url compares as different, so the page loads.
        if (!url.equalsIgnoreCase(browserFragment.url)) {
            browserFragment.loadUrl(url);
        }
    }

    private String getCommunityUrl() {
        return "https://community.example/app_server/page/bbs/index?v=3";
    }

    @Override
    public void initViews() {
        browserFragment = new WebBrowserFragment();
        // These flags must be set before the fragment is attached below.
        browserFragment.hideTitle = true;
        browserFragment.openInNewActivity = true;
        browserFragment.showDivider = true;
        browserFragment.bgColor = getResources().getColor(R.color.bbs_theme);
        // The "community" tag identifies this browser fragment inside bbsLayout.
        replaceFragment(R.id.bbsLayout, browserFragment, "community");
    }

}
