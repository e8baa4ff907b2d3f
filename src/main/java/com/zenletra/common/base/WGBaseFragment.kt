package com.zenletra.common.base

/**
 * The fragment base under the name app/BaseFragment extends.
 */
typealias WGBaseFragment = BaseFragment
