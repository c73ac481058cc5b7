/*
 * Wraps another IData and hands every cursor request straight to it, so the same entries are
 * reached through each of the five cursor kinds, with nothing added or changed. The constructor is
 * package-private, so only code in this package can create a wrapper.
 */
package com.talnoro.a3.wmis;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;

public final class IDataDecoratedWithMetaData implements IData {
	/**
	 * Set once in the constructor and never replaced; it is the only state the wrapper holds.
	 */
	private final IData m_idata;

	IDataDecoratedWithMetaData(IData idata ) {
		m_idata = idata;
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IDataCursor getCursor() {
		return m_idata.getCursor();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IDataSharedCursor getSharedCursor() {
		return m_idata.getSharedCursor();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IDataIndexCursor getIndexCursor() {
		return m_idata.getIndexCursor();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IDataTreeCursor getTreeCursor() {
		return m_idata.getTreeCursor();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IDataHashCursor getHashCursor() {
		return m_idata.getHashCursor();
	}
}
