/*
 * Row kinds for PersonalInfoAdapter, whose ordinals serve as RecyclerView view types.
 */
package com.ixvorix.waterduo.modules.me

enum class PersonalInfoItemViewType {
    CUSTOM, DELETE
}
