// Stand-in for Realm's io.realm.OrderedCollectionChangeSet: the index ranges of the objects a commit
// added to a RealmResults.
package io.realm;

public interface OrderedCollectionChangeSet {

    /**
     * Only insertion ranges, whereas Realm's change set also reports deletions and changes.
     */
    Range[] getInsertionRanges();

    class Range {
        public final int startIndex;
        public final int length;

        public Range(int startIndex, int length) {
            this.startIndex = startIndex;
            this.length = length;
        }
    }
}
