package com.base.module.contactinterface;

import android.widget.SectionIndexer;

import java.util.Arrays;

/**
 * Maps list positions to the address-book sections the contacts provider reports: section i
 * holds counts[i] rows and starts where the sections before it end.
 */
public class ContactsSectionIndexer implements SectionIndexer {
    private final String[] mSections;
    private final int[] mPositions;
    private final int mCount;

    public ContactsSectionIndexer(String[] sections, int[] counts) {
        mSections = sections;
        mPositions = new int[counts.length];
        int position = 0;
        for (int i = 0; i < counts.length; i++) {
            mPositions[i] = position;
            position += counts[i];
        }
        mCount = position;
    }

    public Object[] getSections() {
        return mSections;
    }

    /**
     * Returns -1 for a section index outside the sections.
     */
    public int getPositionForSection(int section) {
        if (section < 0 || section >= mSections.length) {
            return -1;
        }
        return mPositions[section];
    }

    /**
     * Returns -1 for a position outside the rows.
     */
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= mCount) {
            return -1;
        }
        int index = Arrays.binarySearch(mPositions, position);
        // Between two starts the search gives -(insertion point) - 1; the section is the one
        // before that insertion point. Empty sections share a start, so the last of them is kept.
        if (index < 0) {
            return -index - 2;
        }
        while (index + 1 < mPositions.length && mPositions[index + 1] == position) {
            index++;
        }
        return index;
    }
}
