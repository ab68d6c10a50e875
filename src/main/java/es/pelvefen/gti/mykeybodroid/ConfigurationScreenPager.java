/*
 * Hosts the configuration screens as pages of a ViewPager2 fed by ViewPagerFragmentAdapter, which
 * is given the path of the app's private files directory. Swiping is turned off, so pages change
 * only through the tab bar. A tab selection listener jumps to the matching page, and
 * TabLayoutMediator labels each tab by its position in the three_configuration_titles string
 * array. Back returns to MainScreen.
 */
package es.pelvefen.gti.mykeybodroid;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.Objects;

public class ConfigurationScreenPager extends AppCompatActivity {
   ViewPager2 viewPager2;
   TabLayout tabLayout;
   ViewPagerFragmentAdapter viewPagerFragmentAdapter;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.configuration_layout);
      // requireNonNull throws here if the theme supplies no support action bar, rather than
      // failing later at hide().
      ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
      actionBar.hide();
      this.viewPager2 = findViewById(R.id.conf_pager);
      this.tabLayout = findViewById(R.id.tab_layout);
      this.viewPagerFragmentAdapter = new ViewPagerFragmentAdapter(this, getFilesDir().getAbsolutePath());
      this.viewPager2.setAdapter(this.viewPagerFragmentAdapter);

      this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
         @Override
         public void onTabSelected(TabLayout.Tab tab) {
            // Passing false turns off smooth scrolling, so the page switches at once.
            viewPager2.setCurrentItem(tab.getPosition(),false);
         }

         @Override
         public void onTabUnselected(TabLayout.Tab tab) {

         }

         @Override
         public void onTabReselected(TabLayout.Tab tab) {

         }
      });
      this.viewPager2.setUserInputEnabled(false);

      // The title array needs at least as many entries as the adapter has pages, or indexing by
      // position throws.
      new TabLayoutMediator(this.tabLayout, this.viewPager2,
              (tab, position) -> tab.setText(getResources().getStringArray(R.array.three_configuration_titles)[position])).attach();


   }


   @Override
   public void onBackPressed() {
      // After the default back handling, this activity is finished and MainScreen is started
      // explicitly.
      super.onBackPressed();
      finish();
      Intent i = new Intent(this,
              MainScreen.class);
      startActivity(i);
   }
}
