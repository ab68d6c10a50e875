/*
 * Supplies the settings pager with its pages: createFragment maps positions 0 to 3 to the audio
 * and language, case and type, personalization and scanning pages, each built with the files
 * directory passed to the constructor, and getItemCount fixes the count at four.
 */
package es.pelvefen.gti.mykeybodroid;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import es.pelvefen.gti.mykeybodroid.fragments.AudioLanguageConfFragment;
import es.pelvefen.gti.mykeybodroid.fragments.CaseTypeConfFragment;
import es.pelvefen.gti.mykeybodroid.fragments.PersonalizationConfFragment;
import es.pelvefen.gti.mykeybodroid.fragments.ScanningConfFragment;

/**
 * The four settings pages in the order of their tags f0 to f3, each given the files directory.
 */
public class ViewPagerFragmentAdapter extends FragmentStateAdapter {

	private final String filesDir;

	public ViewPagerFragmentAdapter(@NonNull FragmentActivity fragmentActivity, String filesDir) {
		super(fragmentActivity);
		this.filesDir = filesDir;
	}

	@NonNull
	@Override
	public Fragment createFragment(int position) {
		switch (position) {
			case 0:
				return new AudioLanguageConfFragment(filesDir);
			case 1:
				return new CaseTypeConfFragment(filesDir);
			case 2:
				return new PersonalizationConfFragment(filesDir);
			default:
				// Any position other than 0, 1 or 2 lands here, so only the count of four keeps
				// the scanning page last.
				return new ScanningConfFragment(filesDir);
		}
	}

	@Override
	public int getItemCount() {
		return 4;
	}
}
