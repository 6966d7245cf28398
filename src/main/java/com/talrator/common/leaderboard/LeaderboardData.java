package com.talrator.common.leaderboard;

/**
 * Leaderboard models. Field names follow the server's leaderboard JSON, so Gson can read them.
 */
public class LeaderboardData {
	/**
	 * One board: its id, its top list and the current player's rank on it.
	 */
	public static class LeaderboardObj {
		private String leaderboardid;
		private Score[] top10;
		private Rank rank;

		public String getLeaderboardid() {
			return leaderboardid;
		}

		public void setLeaderboardid(String leaderboardid) {
			this.leaderboardid = leaderboardid;
		}

		public Score[] getTop10() {
			return top10;
		}

		public void setTop10(Score[] top10) {
			this.top10 = top10;
		}

		public Rank getRank() {
			return rank;
		}

		public void setRank(Rank rank) {
			this.rank = rank;
		}
	}

	/**
	 * The current player's rank and score on a board.
	 */
	public static class Rank {
		private int rank;
		private int score;

		public int getRank() {
			return rank;
		}

		public void setRank(int rank) {
			this.rank = rank;
		}

		public int getScore() {
			return score;
		}

		public void setScore(int score) {
			this.score = score;
		}
	}

	/**
	 * One entry of a board's top list.
	 */
	public static class Score {
		private String name;
		private String playerid;
		private int position;
		private int score;
		private boolean currentPlayer;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPlayerid() {
			return playerid;
		}

		public void setPlayerid(String playerid) {
			this.playerid = playerid;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public int getScore() {
			return score;
		}

		public void setScore(int score) {
			this.score = score;
		}

		public boolean isCurrentPlayer() {
			return currentPlayer;
		}

		public void setCurrentPlayer(boolean currentPlayer) {
			this.currentPlayer = currentPlayer;
		}
	}
}
