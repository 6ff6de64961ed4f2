package jp.cysara.pathfinding;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Best-first search over a Graph. Only one search runs at a time, guarded by running. The queue is
 * kept sorted by cost, so the cheapest entry is expanded next.
 */
public class PathFinder
{
	
	//起動中かフラグ
	public boolean running;

	//マップ情報
	private Graph graph;
	//ゴール
	private Node goal;
	//既に訪問したかフラグ
	private HashSet visited;
	//キュー
	private ArrayList queue;

	//パスを見つける
	public ArrayList findPath(Graph graph, Node start, Node goal)
	{
		//起動中なら何もせず終わる
		if (running) return null;
		//起動中に
		running = true;

		//マップ情報、ゴールをセットする
		this.graph = graph;
		// The goal is matched with equals, so Node equality decides when the search stops.
		this.goal = goal;
		//訪問したかフラグを作成する
		visited = new HashSet();
		//キューを作成する
		queue = new ArrayList();

		//開始地点を訪問したとする
		visited.add(start);

		//最初は=（ほぼ）スタート地点なので開始地点だけのパスを作成する
		var startPath = new ArrayList();
		// Every path starts with the start node, so path is never empty when searched or
		// compressed.
		startPath.add(start);

		//そのパスのエントリを作る
		var entry = new PathEntry(this, 0, startPath);
		//エントリをキューに追加する
		queue.add(entry);

		//検索する
		return search();
	}

	/**
	 * Returns the compressed path on reaching the goal, or null once the queue empties; running is
	 * cleared on both exits. A node is marked visited when first seen, even if unwalkable, so each
	 * node is queued at most once.
	 */
	private ArrayList search()
	{
		//キューの中身がある限り
		while (queue.size() > 0)
		{
			//キューからエントリを取り出す
			var entry = (PathEntry) queue.remove(0);

			//パスの最後の位置を取り出しゴールと比較する
			var node = (Node) entry.path.get(entry.path.size() - 1);

			//ゴールなら
			if (node.equals(goal))
			{
				//起動終了
				running = false;

				//パスを圧縮して返す
				return compressPath(entry.path);
			}
			
			//現在位置からいける場所を取り出しループする
			for (var nextNode : (ArrayList<Node>) graph.getNeighbors(node))
			{
				//既に訪問していたら無視する
				if (visited.contains(nextNode)) continue;

				//そこを訪問したとして
				visited.add(nextNode);

				//歩けない場所なら無視する
				if (!graph.isWalkable(nextNode)) continue;

				//ここまで来たら検索対処

				//コピーしたパスリストを用意する
				var copyList = new ArrayList(entry.path);
				//一番後ろにそこを追加する
				copyList.add(nextNode);

				//コピーリストをキューに追加する
				var priority = graph.getDistance(goal, nextNode) + entry.cost;
				// Priority is the neighbour's distance to the goal plus the parent entry's cost,
				// so it adds up along the path: parent 3 and distance 4 give 7.
				enqueue(priority, copyList);
			}
		}

		//キューに何もなくなってもゴールが見つからなかった
		//おかしい感じのマップなんだろうけれども終了する

		//検索終了
		running = false;

		//パスが見つからなかった
		return null;
	}

	//パスを圧縮する
	//今の所進路を変えるタイミングでノードを設置する
	private ArrayList compressPath(ArrayList path)
	{
		//圧縮後のパス
		var compressed = new ArrayList();

		Node nowNode;
		Node nextNode;

		//初期の進む方向をチェックためのノード
		var n1 = (Node) path.get(0);
		// A one-node path skips the loop and returns just that node.
		var n2 = (path.size() >= 2) ? (Node) path.get(1) : null;

		//2ノード目があれば初期方向を一旦チェックする
		if (n2 != null)
		{
			//x座標が違ったら左右移動
			var isHorizontal = (n1.x != n2.x);
			//y座標が違ったら上下移動
			var isVirtical = (n1.y != n2.y);

			//上下移動かどうかが変わったタイミングをチェックしていく
			var isLastMove = isVirtical;

			//1ノード目はここでは追加しない

			//初期方向の2ノード目から圧縮スタートする
			// From index 1, so the step path[1] -> path[2] is compared with path[0] -> path[1] too.
			for (var i = 1; i < path.size(); i++)
			{
				//1つ目のノード
				nowNode = (Node) path.get(i);
				//2つ目のノードがあれば
				if (i + 1 < path.size())
				{
					//2つ目を取得する
					nextNode = (Node) path.get(i + 1);
				}
				//2つ目ノードが存在しない
				else nextNode = null;

				//座標取得前に終了する
				if (nextNode == null) break;

				//x座標が違ったら
				isHorizontal = (nowNode.x != nextNode.x);
				//y座標が違ったら
				isVirtical = (nowNode.y != nextNode.y);

				//移動方向が同じなら
				if (isLastMove == isVirtical)
				{
					//前の移動と同じなので圧縮する
				}
				//動きが反転したら追加する
				// The turn node itself (nowNode), not the node after it, so the walker does not
				// cut the corner.
				else compressed.add(nowNode);

				//前回の移動を格納する
				isLastMove = isVirtical;
			}
		}

		//最終地点を追加する
		// The goal always ends the path, after the turn nodes.
		compressed.add((Node) path.get(path.size() - 1));

		// The start node is never included. If no turn was found, the result is the last node
		// alone, so it is never empty.
		return compressed;
	}

	/**
	 * Inserts before the first entry with equal or greater cost, keeping the queue ascending. With
	 * [2, 5, 5], a new 5 goes to index 1, ahead of the older ties.
	 */
	private void enqueue(int cost, ArrayList path)
	{
		//キューリスト中から
		for (var i = 0; i < queue.size(); i++)
		{
			//今入ろうとしてる距離と
			//同じか大きい場所を見つけたらその場所に追加する
			if (((PathEntry) queue.get(i)).cost >= cost)
			{
				//今対象のエントリの前に追加する
				queue.add(i, new PathEntry(this, cost, path));
				//終了する
				return;
			}
		}

		//最後を見つけたら最後に追加する
		queue.add(new PathEntry(this, cost, path));
	}

}
