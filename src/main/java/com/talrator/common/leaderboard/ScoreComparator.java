package com.talrator.common.leaderboard;

import com.talrator.common.leaderboard.LeaderboardData.Score;

import java.util.Comparator;

/**
 * Orders scores best first, a higher score being better.
 */
public class ScoreComparator implements Comparator<Score> {
	@Override
	public int compare(Score a, Score b) {
		if (a.getScore() > b.getScore()) {
			return -1;
		}
		if (a.getScore() < b.getScore()) {
			return 1;
		}
		return 0;
	}
}
