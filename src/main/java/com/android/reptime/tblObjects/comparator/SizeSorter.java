package com.android.reptime.tblObjects.comparator;

import com.android.reptime.tblObjects.CatalogSizeColorStyle;
import com.android.reptime.tblObjects.ITable;
import com.google.common.primitives.Doubles;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts CatalogSizeColorStyle rows by size in garment order: lettered sizes (XXS .. 5XL), then
 * numeric sizes by value, then other text alphabetically, then rows without a size.
 */
public class SizeSorter implements Comparator<ITable> {
    /** Lettered sizes, smallest first; "2XL" ranks with "XXL" and "3XL" with "XXXL". */
    private static final List<String> LETTER_SIZES = Arrays.asList(
            "XXS", "XS", "S", "M", "L", "XL", "XXL", "XXXL", "4XL", "5XL");
    private static final int LETTER = 0, NUMBER = 1, TEXT = 2, BLANK = 3;

    @Override
    public int compare(ITable lhs, ITable rhs) {
        String left = normalize(((CatalogSizeColorStyle) lhs).getSize());
        String right = normalize(((CatalogSizeColorStyle) rhs).getSize());
        int leftKind = kind(left);
        int rightKind = kind(right);
        if (leftKind != rightKind) {
            return leftKind < rightKind ? -1 : 1;
        }
        switch (leftKind) {
            case LETTER:
                return Integer.compare(LETTER_SIZES.indexOf(left), LETTER_SIZES.indexOf(right));
            case NUMBER:
                return Double.compare(Doubles.tryParse(left), Doubles.tryParse(right));
            case TEXT:
                return left.compareTo(right);
            default:
                return 0;
        }
    }

    /** Upper-case trimmed text with 2XL/3XL spelled as XXL/XXXL; "" for null. */
    private static String normalize(String size) {
        if (size == null) {
            return "";
        }
        String s = size.trim().toUpperCase();
        if (s.equals("2XL")) {
            return "XXL";
        } else if (s.equals("3XL")) {
            return "XXXL";
        }
        return s;
    }

    private static int kind(String size) {
        if (size.isEmpty()) {
            return BLANK;
        } else if (LETTER_SIZES.contains(size)) {
            return LETTER;
        } else if (Doubles.tryParse(size) != null) {
            return NUMBER;
        }
        return TEXT;
    }
}
