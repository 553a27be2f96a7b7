/*
 * Shared helpers that release an owner's CompositeDisposable.
 */
package com.belrevex.messageBox.lifecycle

interface DisposableOwner {
  val disposable: io.reactivex.disposables.CompositeDisposable

  object DisposableHelper {
    fun dispose(owner: DisposableOwner) {
      owner.disposable.dispose()
    }

    /**
     * Unlike dispose, clear leaves the container usable for later additions.
     */
    fun clear(owner: DisposableOwner) {
      owner.disposable.clear()
    }
  }
}
