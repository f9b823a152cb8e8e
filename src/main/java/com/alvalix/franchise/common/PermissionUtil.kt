/*
 * PermissionUtil's companion object is empty, so the class exposes no members or behavior.
 */
package com.alvalix.franchise.common

class PermissionUtil {

    companion object{

    }
}
