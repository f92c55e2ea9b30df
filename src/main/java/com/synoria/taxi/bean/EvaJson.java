package com.synoria.taxi.bean;

import java.util.List;

/**
 * Server reply holding a list of evaluations.
 */
public class EvaJson {
	/**
	 * Stays null unless the reply fills it, so check before iterating.
	 */
	private List<EvaBean> root;

	public List<EvaBean> getRoot() {
		return root;
	}
}
