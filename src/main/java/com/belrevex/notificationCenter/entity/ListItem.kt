package com.belrevex.notificationCenter.entity

/**
 * The root entity class for all items displayed in the notifications list
 */

interface ListItem
