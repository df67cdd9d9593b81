// Stand-in for WCDB's com.tencent.wcdb.Cursor (wcdb-android): WCDB's native library loads on
// Android only, so its cursor is the platform's android.database.Cursor under WCDB's name.
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
