/*
 * Hosts the project detail screen. It reads the item id from the launching intent's extras and
 * closes itself when that id is negative or has no cached project. It then sets the title text
 * from the cached project and places a DetailFragment into the layout container. The title back
 * button finishes the activity, and any pending toast is cancelled on destroy.
 */
package cn.com.allevel.yilutongxing.userInterface.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.cache.ProjectCache;
import cn.com.allevel.yilutongxing.model.jsonModel.Project;
import cn.com.allevel.yilutongxing.userInterface.TActivity;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;

public class DetailActivity extends TActivity implements View.OnClickListener {
    /**
     * Stays -1 when there is no intent or no extras; when the extras lack the key, Bundle.getLong
     * returns 0, which passes the negative check.
     */
    private long itemId = -1;
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleBack:
                finish();
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        
        findViewById(R.id.titleBack).setOnClickListener(this);
        
        Intent intent = getIntent();
        if (intent != null){
            Bundle bundle = intent.getExtras();
            if (bundle != null){
                itemId = bundle.getLong("itemId");
            }
        }
        
        // finish() only schedules the close and onCreate keeps running, which is why the lookup
        // below still handles a null project.
        if (itemId < 0 || ProjectCache.getInstance().get(itemId) == null){
            finish();
        }
    
        // 使用itemId以防没有从远程加载
        Project item = ProjectCache.getInstance().get(itemId);
        if (item == null) {
            item = new Project();
            item.setId(itemId);
        }
        
        // 设定item名称
        ((TextView)findViewById(R.id.title)).setText(item.getName());
        
        // The fragment is given no arguments; it reads the id again from this activity's intent.
        replaceFragment(R.id.layout, new DetailFragment(), "detail");
    
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
    
        ToastUtil.getInstance().cancelToast();
    }
    
}
