/*
 * Card view that shows a project's name, owner, avatar and introduction, with either a cover image
 * or an alternate layout, and opens the project's detail screen when tapped. bindProject fills the
 * views, and taps do nothing until it has stored a project with a nonzero id. Fields are reset on
 * each binding, so a reused card keeps nothing from the previous project.
 */
package cn.com.allevel.yilutongxing.userInterface.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.model.jsonModel.Project;
import cn.com.allevel.yilutongxing.userInterface.detail.DetailActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DreamView extends RelativeLayout {

  /**
   * Last bound project, read by the click handler; a null project or id 0 makes taps do nothing.
   */
  private Project project;

  private TextView nameView;
  private TextView userNameView;
  private TextView titleView;
  private TextView descriptionView;
  private ImageView coverImage;
  private ImageView avatarView;
  private View altLayout;
  private View coverLayout;

  public DreamView(Context context) {
    this(context, null);
  }

  public DreamView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DreamView(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  /**
   * The four-argument RelativeLayout constructor needs API 21; every other constructor funnels
   * here, so initView runs once.
   */
  public DreamView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initView(context);
  }

  private void initView(final Context context) {
    // Inflates with this view as the parent, so the layout's views become children of this card.
    LayoutInflater.from(context).inflate(R.layout.view_dream, this);

    nameView = findViewById(R.id.name1);
    userNameView = findViewById(R.id.username);
    titleView = findViewById(R.id.name2);
    descriptionView = findViewById(R.id.description);
    coverImage = findViewById(R.id.imageView);
    avatarView = findViewById(R.id.avatar);
    coverLayout = findViewById(R.id.layout1);
    altLayout = findViewById(R.id.layout2);

    this.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (project == null || project.getId() == 0) {
          return;
        }

        // Starts the detail screen from TApp's current activity rather than from this view's
        // context.
        Activity activity = TApp.getInstance().getCurrentActivity();
        Intent intent = new Intent(activity, DetailActivity.class);

        Bundle bundle = new Bundle();
        // The project id is passed under the key itemId.
        bundle.putLong("itemId", project.getId());

        intent.putExtras(bundle);
        activity.startActivity(intent);
      }
    });
  }


  public void bindProject(Project project, int mode) {
    this.project = project;
    if (project == null || project.getId() == 0) {
      // INVISIBLE keeps the card's space, so an empty slot does not shift its neighbours.
      this.setVisibility(INVISIBLE);
      return;
    }

    this.setVisibility(VISIBLE);
    // Reset to visible before the check below, since a reused card may have hidden it.
    nameView.setVisibility(VISIBLE);
    try {
      // Year and day of year are compared, so the name is hidden only before 2019-01-20. On
      // 2019-01-10 differ is 10 and the name is hidden; on 2019-03-01 differ is -40 and it shows.
      Date date = (new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)).parse("2019-01-20");
      Calendar calendar = Calendar.getInstance();
      // Year times 1000 plus day of year keeps the order across years, because a day of year never
      // exceeds 366: the last day of year Y gives Y*1000+366, which is still below (Y+1)*1000+1.
      int today = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
      calendar.setTime(date);
      int differ = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR) - today;
      if (differ > 0) {
        nameView.setVisibility(INVISIBLE);  //隐藏，但保留空间
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }

    // Both name fields show the same text.
    nameView.setText(project.getName());
    titleView.setText(project.getName());
    // Cleared first, so a project with no user or avatar shows none from an earlier binding. An
    // empty uri also cancels a load still pending for the avatar.
    userNameView.setText("");
    ImageLoader.getInstance().displayImage(null, avatarView, TApp.getInstance().getImageOptions());
    if (project.getUser() != null) {
      userNameView.setText(project.getUser().getNickname());
      String avatar = project.getUser().getAvatar();
      if (avatar != null) {
        ImageLoader.getInstance().displayImage(avatar, avatarView, TApp.getInstance().getImageOptions());
      }
    }
    descriptionView.setText(project.getIntroduction());
    // Mode 0 shows the cover layout and loads the cover image; any other mode shows the alternate
    // layout and loads no cover.
    if (mode == 0) {
      coverLayout.setVisibility(VISIBLE);
      altLayout.setVisibility(INVISIBLE);
      ImageLoader.getInstance().displayImage(project.getCoverUrl(), coverImage);
    } else {
      altLayout.setVisibility(VISIBLE);
      coverLayout.setVisibility(INVISIBLE);
    }
  }

  /**
   * Same as bindProject in cover mode.
   */
  public void setDream(Project project) {
    bindProject(project, 0);
  }

}
