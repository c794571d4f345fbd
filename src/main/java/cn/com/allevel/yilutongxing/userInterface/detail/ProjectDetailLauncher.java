/*
 * Opens the project detail screen, first caching the Project under its id and then passing only
 * that id to DetailActivity as "itemId".
 */
package cn.com.allevel.yilutongxing.userInterface.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.allevel.yilutongxing.cache.ProjectCache;
import cn.com.allevel.yilutongxing.model.jsonModel.Project;

public class ProjectDetailLauncher {
    public static void launch(Activity activity, Project project) {
        // A null activity or project makes the call a no-op.
        if (activity == null || project == null) return;
        // cache the project by its id
        ProjectCache.getInstance().addIfAbsent(project.getId(), project);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putLong("itemId", project.getId());
        intent.setClass(activity, DetailActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
