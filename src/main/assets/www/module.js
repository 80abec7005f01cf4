// Called by the app when the page has loaded: json is the module reply
// {"SUCCESS":"TRUE","TITLE":..,"DATA":[{"name","value","tbzz"}]}, type the module type id,
// isLX 1 when the data comes from the local cache.
function setChartData(json, type, isLX) {
  var data = typeof json === 'string' ? JSON.parse(json) : json;
  document.getElementById('title').textContent = data.TITLE || '';
  var html = '<tr><th>名称</th><th>数值</th><th>同比增长(%)</th></tr>';
  (data.DATA || []).forEach(function (row) {
    html += '<tr><td>' + row.name + '</td><td>' + row.value + '</td><td>' + row.tbzz + '</td></tr>';
  });
  document.getElementById('rows').innerHTML = html;
  document.getElementById('source').textContent = (isLX == 1 ? '离线数据' : '在线数据') + ' · ' + type;
}
