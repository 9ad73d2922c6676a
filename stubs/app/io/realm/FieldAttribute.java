// Stand-in for Realm's io.realm.FieldAttribute, the attributes a migration gives a new field.
package io.realm;

/**
 * Has no INDEXED, unlike Realm's enum.
 */
public enum FieldAttribute {
    PRIMARY_KEY,
    REQUIRED
}
